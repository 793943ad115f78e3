/*
 * Response payload that carries a list of FeedBack rows next to the ResponseBase fields; rows
 * stays null until it is set.
 */
package cn.mivetro.mysport.pojo.response;

import cn.mivetro.mysport.pojo.FeedBack;

import java.util.List;

public class FeedBackRespone extends ResponseBase{
	private List<FeedBack> rows;

	public List<FeedBack> getRows() {
		return rows;
	}

	public void setRows(List<FeedBack> rows) {
		this.rows = rows;
	}

}
