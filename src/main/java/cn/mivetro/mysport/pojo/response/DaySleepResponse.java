/*
 * Response payload that carries a list of DaySleep rows next to the ResponseBase fields; rows
 * stays null until it is set.
 */
package cn.mivetro.mysport.pojo.response;

import cn.mivetro.mysport.pojo.DaySleep;

import java.util.List;

public class DaySleepResponse extends ResponseBase {
	private List<DaySleep> rows;

	public List<DaySleep> getRows() {
		return rows;
	}

	public void setRows(List<DaySleep> rows) {
		this.rows = rows;
	}

}
