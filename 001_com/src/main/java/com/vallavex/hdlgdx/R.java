package com.vallavex.hdlgdx;

public final class R {
	

	public static final class attr {
	}
	public static final class color {
		/**
		 * app默认背景颜色
		 */
		public static final int app_background_color = 0x7f040000;
		public static final int blue = 0x7f040002;
		public static final int white = 0x7f040001;
		public static final int black = 0x7f040003;
		/**
		 * 文章列表标题的颜色，适用于title1
		 */
		public static final int gray = 0x7f040004;
		/**
		 *栏目标题颜色等
		 */
		public static final int verygray = 0x7f040005;
		/**
		 * 首页文字颜色
		 */
		public static final int index_text_color = 0x7f040006;
		/**
		 *文档内容页标题颜色
		 */
		public static final int activity_title_color = 0x7f040007;
		
		/**
		 *文章列表 标题
		 */
		public static final int list_title_text_color = 0x7f040008;
		/**
		 *文章列表 摘要
		 */
		public static final int list_text_summary_color =0x7f040009;
		
		public static final int page_background_color =0x7f04000a;
		public static final int about_row1_color =0x7f04000b;
		
	}
	public static final class dimen {
		
		/**
		 *选择工具条高度
		 */
		public static final int menu_height=0x7f050000;
		
		/**
		 *广告条高度
		 */
		public static final int ads_height=0x7f050001;

		public static final int index_tab_height=0x7f050002;
		public static final int index_tab_margin_top=0x7f050003;
		public static final int index_creator_text_size=0x7f050004;
		public static final int index_cooper_text_size=0x7f050005;
		public static final int index_table_padding=0x7f050006;
		public static final int index_img_creator_width_height=0x7f050007;
		public static final int index_img_creator_layout_width_height=0x7f050008;
		public static final int index_img_creator_row_height=0x7f050009;
		public static final int index_baike_info_split_height=0x7f05000a;
		public static final int index_baike_info_split_padding=0x7f05000b;
		public static final int index_baike_info_creator_domain_layout_height=0x7f05000c;
		public static final int index_baike_creator_info_padding_top=0x7f05000d;
		public static final int index_baike_creator_info_height=0x7f05000e;
		public static final int index_baike_creator_name_padding_top=0x7f05000f;
		public static final int index_baike_creator_name_height=0x7f050010;
		
		/**
		 *文档内容页标题字体大小
		 */
		public static final int activity_title_size=0x7f050011;
		
		/**
		 *文档内容页标题上下margin
		 */
		public static final int activity_title_margin_top_bottom=0x7f050012;
		public static final int activity_title_line_height=0x7f050013;
		/**
		 *文档内容页标题左右padding
		 */
		public static final int activity_title_padding_left=0x7f050014;
		
		/**
		 *文章目录 标题大小-一级分类
		 */
		public static final int catlist_title_level1_size=0x7f050015;
		/**
		 *文章目录 标题大小-二级分类
		 */
		public static final int catlist_title_level2_size=0x7f050016;
		
		/**
		 *文章目录 group标题文字左padding
		 */
		public static final int catlist_groupindicator_padding_left=0x7f050018;
		
		/**
		 *文章目录 group标题文字顶部padding
		 */
		public static final int catlist_groupindicator_padding_top=0x7f050017;
		/**
		 *文章目录 group标题文字左padding
		 */
		public static final int catlist_group_text_padding_left=0x7f05001a;
		/**
		 *文章目录 group标题文字顶部padding
		 */
		public static final int catlist_group_text_padding_top=0x7f050019;
		/**
		 *文章目录 groupitem 标题文字顶部padding
		 */
		public static final int catlist_child_text_padding_top=0x7f05001b;
		/**
		 *文章目录 groupitem 标题文字左padding
		 */
		public static final int catlist_child_text_padding_left=0x7f05001c;
		
		/**
		 * 栏目首文章右上角向右箭头padding
		 */
		public static final int catlist_group_artlist_nav_arrow_padding_top=0x7f05001d;
		public static final int catlist_line_height=0x7f05001e;
		
		/**
		 * 首页文字大小
		 */
		public static final int artlist_empty_title_size=0x7f050020;
		/**
		 * 首页文档列表 标题大小
		 */
		public static final int artlist_title_size=0x7f05001f;
		/**
		 * 首页文档列表 标题顶部padding
		 */
		public static final int artlist_title_padding_top=0x7f050021;
		/**
		 * 首页文档列表 标题左padding
		 */
		public static final int artlist_title_padding_left=0x7f050022;
		/**
		 * 首页文档列表 摘要大小
		 */
		public static final int artlist_text_summary_size=0x7f050023;
		/**
		 *首页文档列表 摘要 padding bottom
		 */
		public static final int artlist_text_summary_padding_bottom=0x7f050024;
		/**
		 * 首页文档列表，查看更多大小
		 */
		public static final int artlist_text_more_size=0x7f050025;
		/**
		 *首页文档列表，查看更多line顶部/底部 padding
		 */
		public static final int artlist_line_height=0x7f050026;
		/**
		 *首页文档列表，摘要行图片的padding
		 */
		public static final int artlist_pic_padding=0x7f050027;
		/**
		 * 首页文档列表 图片的margin right
		 */
		public static final int artlist_pic_margin=0x7f050028;
		/**
		 *首页文档列表 图片的长宽
		 */
		public static final int artlist_imageview_width_height=0x7f050029;
		/**
		 * 首页文档列表 查看更多和图片的 上padding
		 */
		public static final int artlist_more_padding_top_bottom=0x7f05002a;
		
		
		
		
		
		/**
		 *应用列表 line顶部padding
		 */
		public static final int applist_line_height=0x7f05002c;
		/**
		 *应用列表 图片的长宽
		 */
		public static final int applist_imageview_width_height=0x7f05002b;
		
		/**
		 *简介 标题高度
		 */
		public static final int index_baike_title_height=0x7f05002d;
		
		/**
		 *简介 标题宽度
		 */
		public static final int index_baike_title_width=0x7f05002e;
		
		/**
		 *简介 标题icon大小
		 */
		public static final int index_baike_title_icon_width_height=0x7f05002f;
		
		/**
		 *简介 标题icon字体大小
		 */
		public static final int index_baike_title_icon_font_size=0x7f050030;
		/**
		 * 目录子项向右箭头的左padding
		 */
		public static final int catlist_child_image_padding_left=0x7f050031;
		
		/**
		 * 目录子项向右箭头的top padding
		 */
		public static final int catlist_child_image_padding_top=0x7f050032;
		
		public static final int about_row1_height=0x7f050033;
		public static final int about_row1_size=0x7f050034;
		public static final int about_row1_size2=0x7f050035;
		
		/**
		 * 栏目finalItem的left偏移值
		 */
		public static final int catlist_child_left=0x7f050036;
		
		
		
		
	}
	public static final class drawable {
		public static final int icon=0x7f02003a;
		
		public static final int menu_about=0x7f02005a;
		
		public static final int menu_center=0x7f02005b;
		
		public static final int menu_infor=0x7f02005f;
		
		public static final int menu_quit=0x7f020064;
		
		public static final int menu_refresh=0x7f020065;
		
		public static final int back_nav=0x7f020013;
		public static final int back_tr_stat=0x7f020014;
		
		public static final int loading=0x7f020058;
		public static final int view_selector=0x7f02006d;
		public static final int xian=0x7f02006e;
		public static final int arrow_down=0x7f020000;
		public static final int arrow_no=0x7f020001;
		public static final int arrow_right=0x7f020002;
		public static final int art_tb_fav=0x7f020003;
		public static final int art_tb_fontset=0x7f020004;
		public static final int art_tb_next=0x7f020005;
		public static final int art_tb_prev=0x7f020006;
		public static final int art_tb_share=0x7f020007;
		public static final int art_toolbar_back=0x7f020008;
		public static final int art_toolbar_fav_d=0x7f020009;
		public static final int art_toolbar_fav_n=0x7f02000a;
		public static final int art_toolbar_fontset_d=0x7f02000b;
		public static final int art_toolbar_fontset_n=0x7f02000c;
		public static final int art_toolbar_next_d=0x7f02000d;
		public static final int art_toolbar_next_n=0x7f02000e;
		public static final int art_toolbar_prev_d=0x7f02000f;
		public static final int art_toolbar_prev_n=0x7f020010;
		public static final int art_toolbar_share_d=0x7f020011;
		public static final int art_toolbar_share_n=0x7f020012;
		public static final int btn_login=0x7f020017;
		public static final int btn_login_d=0x7f020018;
		public static final int btn_login_n=0x7f020019;
		public static final int btn_nav_fav=0x7f02001a;
		public static final int btn_nav_fav_d=0x7f02001b;
		public static final int btn_nav_fav_n=0x7f02001c;
		public static final int btn_nav_refresh=0x7f02001d;
		
		public static final int btn_nav_refresh_d=0x7f02001e;
		public static final int btn_nav_refresh_n=0x7f02001f;
		public static final int btn_nav_shujia=0x7f020020;
		public static final int btn_nav_shujia_d=0x7f020021;
		public static final int btn_nav_shujia_n=0x7f020022;
		public static final int btn_nav_wenda=0x7f020023;
		public static final int btn_nav_wenda_d=0x7f020024;
		public static final int btn_nav_wenda_n=0x7f020025;
		public static final int btn_register=0x7f020026;
		public static final int btn_register_d=0x7f020027;
		public static final int btn_register_n=0x7f020028;
		public static final int btn_reply=0x7f020029;
		public static final int btn_reply_d=0x7f02002a;
		public static final int btn_reply_n=0x7f02002b;
		public static final int btn_thread=0x7f02002c;
		public static final int btn_thread_d=0x7f02002d;
		public static final int btn_thread_n=0x7f02002e;
		public static final int btn_thread_reply_count=0x7f02002f;
		public static final int btn_thread_reply_count_d=0x7f020030;
		public static final int btn_thread_reply_count_n=0x7f020031;
		
		//文档收藏 --------------------------------
		/**
		 *文档列表中收藏按钮上的背景 
		 */
		public static final int fav_back=0x7f020033;
		public static final int fav_checkbox=0x7f020034;
		public static final int fav_d=0x7f020035;
		public static final int fav_n=0x7f020036;
		public static final int group_select1=0x7f020038;
		public static final int group_selected=0x7f020039;
		public static final int icon_group_indicator=0x7f02003b;
		public static final int img_bg=0x7f02003c;
		
		/**
		 *图标背景 
		 */
		public static final int index_baike_info_back=0x7f02003d;
		/**
		 *简介中间的小圆点背景
		 */
		public static final int index_baike_info_split=0x7f02003e;
		public static final int index_baike_logo=0x7f02003f;
		public static final int index_btn_bg=0x7f020040;
		public static final int index_btn_bg_d=0x7f020041;
		public static final int index_btn_bg_n=0x7f020042;
		public static final int index_btn_bg_s=0x7f020043;
		public static final int index_tab_btn_1=0x7f020044;
		public static final int index_tab_btn_1_d=0x7f020045;
		public static final int index_tab_btn_1_n=0x7f020046;
		public static final int index_tab_btn_2=0x7f020047;
		public static final int index_tab_btn_2_d=0x7f020048;
		public static final int index_tab_btn_2_n=0x7f020049;
		public static final int index_tab_btn_3=0x7f02004a;
		public static final int index_tab_btn_3_d=0x7f02004b;
		public static final int index_tab_btn_3_n=0x7f02004c;
		public static final int index_tab_btn_4=0x7f02004d;
		public static final int index_tab_btn_4_d=0x7f02004e;
		public static final int index_tab_btn_4_n=0x7f02004f;
		public static final int index_tab_btn_5=0x7f020050;
		public static final int index_tab_btn_5_d=0x7f020051;
		public static final int index_tab_btn_5_n=0x7f020052;
		public static final int index_tab_tb_bg=0x7f020053;
		public static final int list_normal=0x7f020054;
		public static final int list_pressed=0x7f020055;
		public static final int listview_applist=0x7f020056;
		public static final int listview_artlist=0x7f020057;
		public static final int logo_xbk=0x7f020059;
		public static final int menu_feedback=0x7f02005c;
		public static final int menu_fullscreen=0x7f02005d;
		public static final int menu_heart=0x7f02005e;
		public static final int menu_login=0x7f020060;
		public static final int menu_logout=0x7f020061;
		public static final int menu_nofullscreen=0x7f020062;
		public static final int menu_properties=0x7f020063;
		public static final int menu_star=0x7f020066;
		public static final int nav_arrow=0x7f020067;
		public static final int no_image=0x7f020068;
		public static final int page_in_title_back=0x7f020069;
		public static final int pic_edge=0x7f02006a;
		public static final int thread_reply_content_back=0x7f02006b;
		public static final int title_background=0x7f02006c;
		
		//反馈系统
		public static final int bg_view_normal=0x7f020015;
		public static final int expande_child_dian=0x7f020032;
		public static final int bg_view_pressed=0x7f020016;
		public static final int feedback_bg=0x7f020037;
		
		
	}
	public static final class style {
		/**
		 * 标题栏
		 */
		public static final int nav_bar=0x7f070002;
		public static final int index_tab=0x7f070000;
		public static final int art_toolbar=0x7f070001;
		public static final int nav_bar_title=0x7f070003;
		//页面最左边的按钮，一般是返回
		public static final int nav_bar_btn_left=0x7f070004;
		//页面最右边的按钮，一般是其他功能等；
		public static final int nav_bar_btn_right=0x7f070005;
		
		
		
		

	}
	
	public static final class id {
		
		/**首页**/
		public static final int layout_nav_index=0x7f090067;
		/**最新文章**/
		public static final int layout_nav_art_new_list=0x7f09006b;
		/**分类文章**/
		public static final int layout_nav_category=0x7f09006a;
		/**1对1**/
		public static final int layout_nav_wenda=0x7f09006d;
		/**刷新按钮**/
		public static final int button_refresh=0x7f09006c;
		/**应用列表**/
		public static final int layout_nav_applist=0x7f09006f;
		
		/**收藏列表**/
		public static final int layout_nav_fav=0x7f090070;
		
		//--------Index 
		/**index 最上部的文档title**/
		public static final int index_baike_creator_info=0x7f090057;
		public static final int index_baike_creator_iv=0x7f090056;
		public static final int index_baike_icon=0x7f090055;
		public static final int index_baike_creator_name=0x7f090058;
		public static final int index_baike_expert_info=0x7f090059;
		public static final int notification=0x7f09007d;
		//-----------------------------反馈系统---------------
		public static final int feedback_title=0x7f090085;
		public static final int feedback_umeng_title=0x7f090084;
		public static final int feedback_content=0x7f090086;  
		
		public static final int feedback_age_spinner=0x7f090087;
		public static final int feedback_gender_spinner=0x7f090088;
		public static final int feedback_submit=0x7f090089;
		public static final int progress_text=0x7f09007c;
		public static final int title=0x7f09007e;
		public static final int description=0x7f09007f;
		
		public static final int progress_bar=0x7f090080;
		
		public static final int ScrollView=0x7f090081;
		public static final int rootId=0x7f090082;
		public static final int umengBannerTop=0x7f090083;
		
		
		public static final int LinearLayout01=0x7f090071;
		public static final int RelativeLayout01=0x7f090072;
		public static final int OfferProgressBar=0x7f090074;
		public static final int offersWebView=0x7f090073;
		public static final int reg_nick_edittext=0x7f090076;
		
		
		public static final int reg_pass_edittext=0x7f090077;
		public static final int reg_button=0x7f090078;
		public static final int reg_email_edittext=0x7f090075;
		public static final int login_tip_textview=0x7f090079;
		public static final int app=0x7f09007a;
		public static final int item_feedback=0x7f09008b;
		public static final int item_about=0x7f09008a;
		
		public static final int item_exit=0x7f09008c;
		public static final int appIcon=0x7f09007b;
		public static final int alvelin_layout=0x7f090014;
		public static final int loadImage=0x7f090061;
		public static final int main=0x7f090060;
		public static final int login_button=0x7f090065;
		public static final int login_custom=0x7f090062;
		public static final int login_email_edittext=0x7f090063;
		public static final int login_pass_edittext=0x7f090064;
		
		public static final int reg_tip_textview=0x7f090066;
		public static final int button_baikemarket=0x7f090068;
		public static final int button_fav_my=0x7f090069;
		
		public static final int button_wenda_count=0x7f09006e;
		
		public static final int abstract_custom=0x7f090015;
		public static final int abstract_main=0x7f090013;
		public static final int rb_app_recommend=0x7f09005f;
		
		
		public static final int rb_artlist_new=0x7f09005d;
		public static final int rb_category=0x7f09005c;
		/**首页打标按钮**/
		public static final int rb_index=0x7f09005b;
		
		public static final int rb_commentlist=0x7f09005e;
		
		public static final int rg_index=0x7f09005a;
		
		public static final int thread_list_view=0x7f09003d;
		public static final int thread_list_lv=0x7f09003e;
		public static final int btn_login=0x7f090005;
		public static final int btn_anonymous=0x7f090006;
		public static final int tv_reg=0x7f090007;
		
		
		public static final int cb_tip_cancel=0x7f090008;
		public static final int adShow=0x7f090004;
		
		public static final int feedback_about_btn=0x7f090003;
		public static final int baike_href=0x7f090002;
		public static final int about_title=0x7f090000;
		
		public static final int about_row12=0x7f090001;
		//--------------文章分类相关------------------------------------------	
		public static final int articleClassList=0x7f090029;		
		public static final int articleClassListChild=0x7f09002d;
		public static final int articleClassListGroup=0x7f090030;
		
		public static final int catExpandableListView=0x7f09002a;
		public static final int art_list_single_lv=0x7f090028;
		
		public static final int art_list=0x7f090009;
		public static final int art_list_view=0x7f090027;
		public static final int art_list_lv=0x7f090033;
		public static final int app_list_view=0x7f09000b;
		public static final int app_list_lv=0x7f09000c;
		public static final int lv_app_loading_pb=0x7f09000d;
		public static final int lv_app_loading_tip=0x7f09000e;
		public static final int app_list_img=0x7f09000f;
		public static final int app_list_title=0x7f090010;
		public static final int app_list_summary=0x7f090011;
		public static final int app_list_info=0x7f090012;
		public static final int art_list_fav_checkbox=0x7f090034;
		public static final int art_list_img=0x7f090037;
		public static final int art_list_title=0x7f090035;
		
		public static final int art_list_summary=0x7f090036;
		
		public static final int art_list_info=0x7f090038;
		
		//首页自定义控件 自定义相关内容	
		public static final int artlist_custom=0x7f09003c;
		public static final int layout_nav=0x7f09000a;
		/**收藏列表**/
		public static final int art_fav_list=0x7f090026;
		
		public static final int lv_foot_loading_pb=0x7f090039;
		public static final int lv_foot_loading_tip=0x7f09003a;
		public static final int lv_foot_btn_more=0x7f09003b;
		
		public static final int groupIndicator=0x7f090032;
		public static final int groupText=0x7f090031;
		public static final int expande_child_dian_img=0x7f09002e;
		
		
		
		
		public static final int childText=0x7f09002f;
		public static final int art_toolbar_prev_button=0x7f09001f;
		public static final int wv_art_show=0x7f09001a;
		
		public static final int art_show_iv_loading_pb=0x7f090025;
		public static final int art_show_loading_tip=0x7f09001c;
		//--------------阅读相关--------
		public static final int art_show_iv=0x7f090024;
		public static final int art_show_loading_pb=0x7f09001b;
		public static final int artshow_custom=0x7f090019;
		public static final int art_fontsize_setting_cancel_button=0x7f090017;
		public static final int art_fontsize_setting_listview=0x7f090016;
		public static final int art_fontsize_setting_item_textview=0x7f090018;
		//----------------阅读相关end-------------
		
		public static final int elv_cat_loading_pb=0x7f09002b;
		public static final int elv_cat_loading_tip=0x7f09002c;
		
		//---------------gongnenglan-------
		public static final int art_toolbar_layout=0x7f09001d;
		public static final int art_toolbar_button_layout=0x7f09001e;
		public static final int art_toolbar_next_button=0x7f090020;
		public static final int art_toolbar_fav_button=0x7f090021;
		public static final int art_toolbar_share_button=0x7f090022;
		public static final int art_toolbar_fontset_button=0x7f090023;
		public static final int commentlist_loading_pb=0x7f090053;
		public static final int wv_commentlist=0x7f090052;
		public static final int reply_content_tv=0x7f090050;
		public static final int reply_usernick_tv=0x7f09004f;
		public static final int reply_time_tv=0x7f090051;
		public static final int commentlist_loading_tip=0x7f090054;
		public static final int edit_thread_content=0x7f09003f;
		

		
		//-------------板块-----------
		
		public static final int thread_usernick_tv=0x7f090041;
		public static final int thread_content_tv=0x7f090042;
		public static final int thread_last_update_time_tv=0x7f090043;
		public static final int thread_reply_conut_button=0x7f090044;
		public static final int reply_list=0x7f090046;
		public static final int reply_list_lv=0x7f09004c;
		public static final int reply_list_thread_usernick_tv=0x7f090048;
		public static final int edit_reply_content=0x7f09004d;
		public static final int btn_reply=0x7f09004e;
		public static final int btn_thread=0x7f090040;
		public static final int replylist_custom=0x7f090045;
		public static final int reply_list_thread=0x7f090047;
		public static final int reply_list_thread_content_tv=0x7f090049;
		public static final int reply_list_thread_time_tv=0x7f09004a;
		public static final int reply_list_stat_tv=0x7f09004b;
		//------------板块end----------------	
		

	}
	public static final class layout {
		
		
		//---------------板块-----------
		
		public static final int comment_thread_list=0x7f030014;
		public static final int comment_thread_list_item=0x7f030015;
		public static final int comment_thread_list_lv_footer=0x7f030016;
		public static final int comment_thread_reply_list=0x7f030017;
		public static final int comment_thread_reply_list_item=0x7f030018;
		public static final int comment_thread_reply_list_lv_footer=0x7f030019;
		
		//----------------板块-end--------
		
		//列表条目
		public static final int artfavlist=0x7f03000b;
		
		public static final int ad_show=0x7f030001;
		public static final int about=0x7f030000;
		public static final int alert_submit_tr_content_window=0x7f030002;
		public static final int applist_item=0x7f030004;
		
		public static final int applist_item_empty=0x7f030005;
		public static final int applist=0x7f030003;
		
		public static final int art_abstract_main=0x7f030006;
		//阅读中的字体设置弹出层
		public static final int art_font_size_setting_dialog=0x7f030007;
		//--------阅读------------
		public static final int art_font_size_setting_listview_item=0x7f030008;
		public static final int offers_web_view=0x7f030020;
		public static final int register=0x7f030021;
		public static final int art_show=0x7f030009;
		public static final int art_show_img=0x7f03000a;
		//--------阅读--end-------
		public static final int artlist=0x7f03000f;
		
		//自定义列表，item区域
		public static final int artlist_item=0x7f030010;
		
		public static final int artlist_item_empty=0x7f030011;
		
		public static final int artlist_lv_footer=0x7f030012;
		
		
		
		public static final int artlistsingle=0x7f030013;
		
		// 分类主视图layout
		public static final int article_classify_list=0x7f03000c;
		//grouplist
		public static final int article_classify_list_child=0x7f03000d;
		public static final int article_classify_list_group=0x7f03000e;
		
		public static final int commentlist=0x7f03001a;
		
		
		public static final int index_for_image=0x7f03001b;
		//--------菜单-----------------
		public static final int indextabs=0x7f03001c;
		
		public static final int umeng_download_notification=0x7f030022;
		
		public static final int nav_bar=0x7f03001f;
		//------------------反馈系统----------------------------	
		public static final int umeng_feedback=0x7f030023;
		public static final int load_image=0x7f03001d;
		
		//登陆
		public static final int login=0x7f03001e;
	}
	
	public static final class menu {
		public static final int menu_common=0x7f080000;
	}
	
	public static final class string {
		
		public static final int app_update_url=0x7f06002d;
		
		
		public static final int thread_list_per_count=0x7f06002e;
		public static final int reply_list_per_count=0x7f06002f;
		
		public static final int string_empty=0x7f06002b;
		public static final int main_tab_home=0x7f060027;
		public static final int main_tab_category=0x7f060028;
		public static final int main_tab_artlist_new=0x7f060029;
		public static final int main_tab_applist_recommend=0x7f06002a;
		public static final int update_app_expired_time=0x7f060026;
		public static final int cache_time_ad_image=0x7f060020;
		public static final int cache_time_ad=0x7f060021;
		
		public static final int cache_time_index_baike_creator_image=0x7f06001e;
		
		public static final int cache_time_artlist_image=0x7f06001f;
		public static final int cache_time_art=0x7f06001d;
		//---------------
		public static final int cache_time_index=0x7f06001c;
		
		public static final int cache_time_catartlist=0x7f06001b;
		public static final int cache_time_catlist=0x7f060019;
		
		
		public static final int cache_time_newartlist=0x7f06001a;
		public static final int cache_time_applist_image=0x7f060023;
		public static final int cache_time_applist=0x7f060024;
		public static final int cache_time_newapplist=0x7f060022;
		
		public static final int cache_time_image_big=0x7f060025;
		public static final int cache_time_commentthreadlist=0x7f060030;
		
		public static final int app_ver=0x7f06000f;
		/**
		 * app标题
		 */
		public static final int app_name=0x7f060010;
		public static final int appkey=0x7f060011;
		
		public static final int app_baike_id=0x7f060013;
		/**
		 *apk对应的渠道编号
		 */
		public static final int channel=0x7f060012;
		public static final int domain_name=0x7f060014;
		public static final int about_intro=0x7f060015;
		public static final int about_baike_intro=0x7f060016;
		public static final int index_creator_domain_length=0x7f06002c;
		
		public static final int category_button_name=0x7f060002;
		public static final int hotarticle_button_name=0x7f060003;
		
		public static final int app_list_summary_length=0x7f060007;
		
		
		///--------------推荐应用------------
		public static final int applist_recommend_content_title=0x7f060001;	
		//最新文章
		public static final int app_artlist_latest_content_title=0x7f060000;
		
		
		
		//--------------------
		public static final int app_recommend_button_name=0x7f060004;
		public static final int art_list_summary_length=0x7f060005;
		public static final int art_list_title_length=0x7f060006;
		public static final int art_list_per_count=0x7f06000c;
		
		public static final int adImageUrl=0x7f06000e;
		public static final int menu_about_title=0x7f060009;
		public static final int menu_exit_title=0x7f06000a;
		public static final int menu_feedback_title=0x7f06000b;
		
		public static final int menu_offer_title=0x7f06000d;
		
		
		/**
		 *文章目录列表的一级目录
		 */
		public static final int articleClassifyListTitle=0x7f060008;
		
		
		public static final int appSDDataRootDir=0x7f060017;
		public static final int appSDDataImageCacheDir=0x7f060018;
		
		public static final int AD_APP_ID=0x7f060031;
		
	}
}
