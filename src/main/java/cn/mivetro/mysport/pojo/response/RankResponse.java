/*
 * Response payload for a ranking query. It adds an int rank and an int total step count to
 * ResponseBase, and both read 0 until they are set.
 */
package cn.mivetro.mysport.pojo.response;

public class RankResponse extends ResponseBase {
	private int nrank;
	private int ntotalSteps;

	public int getNrank() {
		return nrank;
	}

	public void setNrank(int nrank) {
		this.nrank = nrank;
	}

	public int getNtotalSteps() {
		return ntotalSteps;
	}

	public void setNtotalSteps(int ntotalSteps) {
		this.ntotalSteps = ntotalSteps;
	}

}
