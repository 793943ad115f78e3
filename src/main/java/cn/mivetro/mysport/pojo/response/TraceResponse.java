/*
 * Response payload that carries a list of Trace rows next to the ResponseBase fields; rows stays
 * null until it is set.
 */
package cn.mivetro.mysport.pojo.response;

import cn.mivetro.mysport.pojo.Trace;

import java.util.List;

public class TraceResponse extends ResponseBase {
	private List<Trace> rows;

	public List<Trace> getRows() {
		return rows;
	}

	public void setRows(List<Trace> rows) {
		this.rows = rows;
	}

}
