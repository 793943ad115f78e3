/*
 * Response object that carries a list of BestPayBindMsg records alongside the fields inherited
 * from ResponseBase.
 */
package cn.mivetro.mysport.pojo;

import cn.mivetro.mysport.pojo.response.ResponseBase;

import java.util.List;

public class BestPayMsgRespone extends ResponseBase{
	private List<BestPayBindMsg> data;

	public List<BestPayBindMsg> getData() {
		return data;
	}

	public void setData(List<BestPayBindMsg> data) {
		this.data = data;
	}
}
