/*
 * Holds one friend or rank-list member as private fields with accessors and no logic. Unset fields
 * keep Java defaults: null for strings and 0 for ints, and a focusType of 0 is outside the
 * documented 1 or 2.
 */
package cn.mivetro.mysport.pojo;

/**
 * A friend (focus) or a rank-list member, with the day's figures.
 */
public class FocusMemberBean {
	/** 1 or 2: the state of the friend request */
	private int focusType;
	private int memberId;
	/** rank in a list */
	private int position;
	private String mark;
	private String nickname;
	private String phone;
	private String photoUrl;
	private String sinalture;
	private String birthday;
	private String email;
	/**
	 * Height and weight are strings here, not the int cm and kg of UserInfo, so any arithmetic
	 * needs a parse that fails on null or empty.
	 */
	private String height;
	private String weight;
	private String qq;
	private String sex;
	/** the day's steps, distance (km) and kcal; step may be null */
	private String step;
	private String distance;
	private String heat;
	/** when a friend request last changed, "yyyy-MM-dd HH:mm:ss" */
	private String modiferTime;

	public int getFocusType() {
		return focusType;
	}

	public void setFocusType(int focusType) {
		this.focusType = focusType;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getSinalture() {
		return sinalture;
	}

	public void setSinalture(String sinalture) {
		this.sinalture = sinalture;
	}

	/**
	 * Birthday, email, height, weight, qq and sex have setters but no getters, so they can be
	 * filled but not read back through this class.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	/**
	 * Distance and heat are also write-only here; of the day's figures, only step has a getter.
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setHeat(String heat) {
		this.heat = heat;
	}

	/**
	 * The value is kept as text, not a parsed date. Comparing two of them as strings orders them
	 * by time only while both keep the fixed-width pattern.
	 */
	public String getModiferTime() {
		return modiferTime;
	}

	public void setModiferTime(String modiferTime) {
		this.modiferTime = modiferTime;
	}
}
