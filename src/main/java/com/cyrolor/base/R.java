package com.cyrolor.base;

public final class R {

	public static final class drawable {
		public static final int ic_launcher = 0x7f02002a;
	}

	public static final class string {
		
		public static final int ver_name = 0x7f060000;
		public static final int client_name = 0x7f060001;
	}
	
	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;
		public static final int AppTheme = 0x7f070001;
	}
}
