/*
 * Response payload that carries a list of FriendBean rows next to the ResponseBase fields; rows
 * stays null until it is set.
 */
package cn.mivetro.mysport.pojo.response;

import cn.mivetro.mysport.pojo.FriendBean;

import java.util.List;

public class GetFriendsResponese extends ResponseBase {
	private List<FriendBean> rows;

	public List<FriendBean> getRows() {
		return rows;
	}

	public void setRows(List<FriendBean> rows) {
		this.rows = rows;
	}

}
