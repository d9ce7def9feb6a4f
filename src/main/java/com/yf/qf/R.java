package com.yf.qf;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int blue_color=0x7f04000e;
        public static final int agreement_text_color=0x7f04001d;
        public static final int agreement_text_color_p=0x7f04001e;
        public static final int yellow_color=0x7f04000d;
        public static final int layout_default_color=0x7f040007;
        public static final int redb_color=0x7f040000;
        public static final int red_color_p=0x7f04000c;
        public static final int white_color=0x7f04000a;
        public static final int login_btn_bg=0x7f040017;
        public static final int gray_color1=0x7f040002;
        public static final int expired_text_color=0x7f040012;
        public static final int green_color=0x7f040010;
        public static final int resetpsw_color=0x7f040015;
        public static final int blue_color_p=0x7f04000f;
        public static final int color_button=0x7f040021;
        public static final int red_color1=0x7f040001;
        public static final int main_color=0x7f040009;
        public static final int green_color_p=0x7f040011;
        public static final int transparent=0x7f040013;
        public static final int phone_color_p=0x7f04001c;
        public static final int phone_color=0x7f04001b;
        public static final int reg_text_color=0x7f040019;
        public static final int gray_color2=0x7f040003;
        public static final int list_default_divider=0x7f040014;
        public static final int layout_default_color_p=0x7f040008;
        public static final int orange_color=0x7f040020;
        public static final int resetpsw_color_p=0x7f040016;
        public static final int gray_color5=0x7f040006;
        public static final int red_color=0x7f04000b;
        public static final int sideBar_signText_bg_color=0x7f04001f;
        public static final int login_btn_bg_p=0x7f040018;
        public static final int gray_color3=0x7f040004;
        public static final int gray_color4=0x7f040005;
        public static final int reg_text_color_p=0x7f04001a;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int corner=0x7f020004;
        public static final int helpinfo=0x7f02000a;
        public static final int down_arrow=0x7f020009;
        public static final int splash=0x7f020018;
        public static final int custom_progress=0x7f020007;
        public static final int arrow=0x7f020003;
        public static final int custom_progress_img=0x7f020008;
        public static final int index=0x7f02000f;
        public static final int corner_line=0x7f020005;
        public static final int myhelp_n=0x7f020016;
        public static final int corner_orange=0x7f020006;
        public static final int myhelp_p=0x7f020017;
        public static final int index_p=0x7f020011;
        public static final int mycenter_p=0x7f020014;
        public static final int helpinfo_p=0x7f02000c;
        public static final int ic_launcher=0x7f02000e;
        public static final int index_n=0x7f020010;
        public static final int helpinfo_n=0x7f02000b;
        public static final int mycenter=0x7f020012;
        public static final int accepthelp=0x7f020000;
        public static final int accepthelp_n=0x7f020001;
        public static final int homepic=0x7f02000d;
        public static final int accepthelp_p=0x7f020002;
        public static final int mycenter_n=0x7f020013;
        public static final int myhelp=0x7f020015;
    }
    public static final class id {
        public static final int fragement_acceptinfo=0x7f080003;
		public static final int type_btn=0x7f08001c;
		public static final int fragement_helpinfo=0x7f080004;
		public static final int password=0x7f080018;
		public static final int mail=0x7f080012;
		public static final int fragement_index=0x7f080005;
		public static final int image_right=0x7f08001d;
		public static final int activityRoot=0x7f080002;
		public static final int rbOne=0x7f08000a;
		public static final int rbTwo=0x7f080009;
		public static final int regist=0x7f08001b;
		public static final int fragement_myhelp=0x7f080006;
		public static final int rbThree=0x7f08000b;
		public static final int username=0x7f080011;
		public static final int loading_view=0x7f080001;
		public static final int rbFive=0x7f08000d;
		public static final int bottomRg=0x7f080008;
		public static final int comfirm_btn=0x7f080013;
		public static final int tv_title=0x7f08000f;
		public static final int rbFour=0x7f08000c;
		public static final int title_=0x7f080016;
		public static final int tel=0x7f080014;
		public static final int titleTv=0x7f08001e;
		public static final int img=0x7f080015;
		public static final int right_btn_register=0x7f08000e;
		public static final int btn_right=0x7f080010;
		public static final int webview=0x7f080000;
		public static final int fragement_mycenter=0x7f080007;
		public static final int del_num2=0x7f080019;
		public static final int reset_psw=0x7f08001a;
		public static final int del_num1=0x7f080017;
    }
    public static final class layout {
        public static final int load_splash=0x7f030003;
        public static final int accept_help=0x7f030000;
        public static final int title_bar=0x7f030006;
        public static final int register=0x7f030005;
        public static final int login=0x7f030004;
        public static final int activity_main=0x7f030001;
        public static final int forgetpassword=0x7f030002;
    }
    public static final class string {
        public static final int accept_help=0x7f060001;
        public static final int help_info=0x7f060002;
        public static final int index=0x7f060003;
        public static final int my_help=0x7f060004;
        public static final int my_center=0x7f060005;
        public static final int action_settings=0x7f060006;
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int radioStyle=0x7f070000;
    }
}
