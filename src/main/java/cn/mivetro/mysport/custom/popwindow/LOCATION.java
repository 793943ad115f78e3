package cn.mivetro.mysport.custom.popwindow;

/**
 * Where showPopupWinMenu places the popup; UNDERCURRENT anchors it below the menu button.
 */
public enum LOCATION{
	TOP,				//上面
	BOTTOM,				//下面
	UNDERCURRENT,		//在当前的下面
	CENTER	
}
