/*
 * One feedback message with its content, creation date string and an int message type, held in
 * plain fields with accessors.
 */
package cn.mivetro.mysport.pojo;

public class FeedBack {
	private String scontent;//内容
	private String dcreateDate;//创建日期
	private int nmsgType;//消息的类别 0文本;1分享;2提醒和报警;4 测量;5 系统
	public String getDcreateDate() {
		return dcreateDate;
	}
	public void setDcreateDate(String dcreateDate) {
		this.dcreateDate = dcreateDate;
	}
	/**
	 * Returns the raw type code; nothing restricts it to the values listed beside the field.
	 */
	public int getNmsgType() {
		return nmsgType;
	}
	public void setNmsgType(int nmsgType) {
		this.nmsgType = nmsgType;
	}
	public String getScontent() {
		return scontent;
	}
	public void setScontent(String scontent) {
		this.scontent = scontent;
	}
	
}
