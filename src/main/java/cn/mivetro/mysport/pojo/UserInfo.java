package cn.mivetro.mysport.pojo;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The user's profile as the first-run wizard saved it, stored by xUtils in table UserInfo; the band
 * service reads birthday, height and weight of the row whose userName is the logged-in account.
 */
@Table(name = "UserInfo")
public class UserInfo {
	@Id
	private int id;
	@Column(column = "userName")
	private String userName;
	@Column(column = "nickName")
	private String nickName;
	@Column(column = "photoUrl")
	private String photoUrl;
	/** 1 man, 2 woman, 3 secret */
	@Column(column = "sex")
	private int sex;
	/** yyyy-MM-dd */
	@Column(column = "birthday")
	private String birthday;
	/** cm */
	@Column(column = "height")
	private int height;
	/** kg */
	@Column(column = "weight")
	private int weight;
	@Column(column = "targetStep")
	private int targetStep;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setTargetStep(int targetStep) {
		this.targetStep = targetStep;
	}

	@Override
	public String toString() {
		return "UserInfo[" + userName + ", " + nickName + ", sex " + sex + ", " + birthday + ", " + height + "cm, "
				+ weight + "kg, target " + targetStep + "]";
	}
}
