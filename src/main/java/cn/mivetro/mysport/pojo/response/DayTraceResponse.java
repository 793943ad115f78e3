/*
 * Response payload that carries a list of DayTrace rows next to the ResponseBase fields; rows
 * stays null until it is set.
 */
package cn.mivetro.mysport.pojo.response;

import cn.mivetro.mysport.pojo.DayTrace;

import java.util.List;

public class DayTraceResponse extends ResponseBase {
	private List<DayTrace> rows;

	public List<DayTrace> getRows() {
		return rows;
	}

	public void setRows(List<DayTrace> rows) {
		this.rows = rows;
	}

}
