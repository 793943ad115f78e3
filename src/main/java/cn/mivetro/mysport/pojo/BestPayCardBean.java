/*
 * Response object that adds a single chip number string to the fields it inherits from
 * ResponseBase.
 */
package cn.mivetro.mysport.pojo;

import cn.mivetro.mysport.pojo.response.ResponseBase;

public class BestPayCardBean extends ResponseBase{
	private String schipNum;

	public String getSchipNum() {
		return schipNum;
	}

	public void setSchipNum(String schipNum) {
		this.schipNum = schipNum;
	}
	
}
