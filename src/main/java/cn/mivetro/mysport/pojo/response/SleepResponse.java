/*
 * Response payload that carries a list of Sleep rows next to the ResponseBase fields; rows stays
 * null until it is set.
 */
package cn.mivetro.mysport.pojo.response;

import cn.mivetro.mysport.pojo.Sleep;

import java.util.List;

public class SleepResponse extends ResponseBase {
	private List<Sleep> rows;

	public List<Sleep> getRows() {
		return rows;
	}

	public void setRows(List<Sleep> rows) {
		this.rows = rows;
	}

}
