/*
 * Pairs each food or drink constant with an integer value and a display text, and finds the text
 * whose value lies nearest a given number. A static array copies the values in declaration order
 * when the class loads. showName scans that array and uses the winning index to read the name back
 * from values().
 */
package cn.mivetro.mysport.pub;

public enum Food {
	TOMATO(45, "一瓶番茄汁"),
	LEMON(60, "一杯柠檬汁"),
	SHAOXING_WINE(90, "一瓶绍兴酒(100ml)"),
	GRAPE(95, "一杯葡萄酒(120ml)"),
	OLD_SHAOXING(102, "一杯陈年绍兴酒"),
	ORAGE_JUICE(110, "一杯柳橙原汁"),
	APPLE_JUICE(120, "一罐苹果汁"),
	RUOBO_JUICE(140, "一杯菠萝汁"),
	COLA(145, "一罐可乐"),
	VAPOUR_WATER(150, "一罐汽水"),
	BEER(155, "一罐啤酒"),
	GRAPE_ORIGINE(395, "一杯葡萄原汁"),
	
	KAO_BAI_CAI(149, "一份烤白菜"),
	SHI_JIN_CHAO_FAN(190, "一份什锦炒饭"),
	HAI_XIAN_TANG(195, "一份海鲜汤"),
	SHI_JIN_DAN_BAO(227, "一份什锦蛋包"),
	SHI_JIN_PI_SHA(260, "一份什锦披萨"),
	RE_GOU_BAO(265, "一份热狗堡"),
	ZHA_ROU_PIAN(302, "一份炸肉片"),
	JU_HAI_XIAN(357, "一份焗海鲜"),
	NIU_ROU_SHU_CAI_TANG(362, "一份牛肉蔬菜汤"),
	
	ZHA_JIANG_MIAN(385, "一碗炸酱面"),
	YANG_CHUN_MIAN(392, "一碗阳春面"),
	ZHA_CAI_ROU_SHI_MIAN(400, "一碗榨菜肉丝面"),
	ROU_SI_MIAN(440, "一碗肉丝面"),
	FANG_BIAN_MIAN(470, "一碗方便面"),
	PAI_GU_MIAN(480, "一碗排骨饭"),
	NIU_ROU_MIAN(540, "一碗牛肉面"),
	HUN_DUN_MIAN(560, "一碗馄饨面"),
	
	YI_DA_LI_MIAN(600, "一份意大利面"),
	GA_LI_FAN(640, "一份咖喱饭"),
	HUO_TUI_FAN(690, "一份火腿饭"),
	SHI_JIN_CHAO_MIAN(860, "一份什锦炒面");
	
	/**
	 * Built after all constants exist and in the same order as values(), so index i here always
	 * refers to Food.values()[i].
	 */
	private static int[] nums = codeValues();
	private String name;
	private int num;
	Food(int num, String name) {
		this.name = name;
		this.num = num;
	}
	private static int[] codeValues() {
		Food[] ecs = Food.values();
		int[] _codes = new int[ecs.length];
		for(int i = 0 ; i < ecs.length ; i++) {
			_codes[i] = ecs[i].num;
		}
		return _codes;
	}
	// 查找数值最接近的食物名称
	public static String showName(int num) {
		// Zero is treated as no input and yields null rather than the closest food.
		if(num == 0)
			return null;
		int positionNum = 0;
		// Starts with the first constant's distance, so index 0 wins unless a later value is
		// strictly closer.
		int subMin = Math.abs(num - nums[0]);
		for(int i = 0 ; i < nums.length ; i++) {
			int n = nums[i];
			int sub = Math.abs(num - n);
			// An exact match stops the scan at once; for example, 150 returns the VAPOUR_WATER
			// text.
			if(sub == 0) {
				positionNum = i;
				break;
			}
			else if(sub < subMin) {
				subMin = sub;
				positionNum = i;
			}
		}
		return Food.values()[positionNum].name;
	}
}
