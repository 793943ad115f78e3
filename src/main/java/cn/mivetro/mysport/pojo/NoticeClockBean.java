package cn.mivetro.mysport.pojo;

/**
 * One alarm slot of the band (table of xUtils DbUtils): 5 slots (num 0..4) for each type (1 alarm,
 * 2 meeting, 3 to-do).
 */
public class NoticeClockBean {
	private int id;
	private int num;
	private int type;
	/** "HH:mm" */
	private String time;
	/** the days it rings, a comma list */
	private String days;
	private boolean isOpen;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
}
