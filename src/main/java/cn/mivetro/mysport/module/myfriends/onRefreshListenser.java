package cn.mivetro.mysport.module.myfriends;

/**
 * Implemented by the host activity; MyMessageFragment calls it after agreeing to a request. A type of its own
 * (not nested in MyMessageFragment), since the host and the fragment each name the other's nested type in
 * their headers, which javac rejects as cyclic inheritance.
 */
public interface onRefreshListenser {
	void myRefresh();
}
