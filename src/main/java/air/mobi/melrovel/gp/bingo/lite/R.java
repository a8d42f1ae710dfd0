package air.mobi.melrovel.gp.bingo.lite;

public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int opaque_blue;
		static {
			opaque_blue = 0x7f070000;
		}
	}

	public static final class drawable {
		public static final int air_72px_mobile_eula;
		public static final int home;
		public static final int icon;
		public static final int ka_ane_back;
		public static final int ka_ane_close;
		public static final int ka_ane_notify_panel_notification_icon_bg;
		public static final int ka_ane_progressbar_1;
		public static final int ka_ane_progressbar_2;
		public static final int ka_ane_resume_download;
		public static final int ka_ane_wifi_settings;
		public static final int mp_warning_32x32_n;
		public static final int ouya_icon;
		static {
			air_72px_mobile_eula = 0x7f020000;
			home = 0x7f020001;
			icon = 0x7f020002;
			ka_ane_back = 0x7f020003;
			ka_ane_close = 0x7f020004;
			ka_ane_notify_panel_notification_icon_bg = 0x7f020005;
			ka_ane_progressbar_1 = 0x7f020006;
			ka_ane_progressbar_2 = 0x7f020007;
			ka_ane_resume_download = 0x7f020008;
			ka_ane_wifi_settings = 0x7f020009;
			mp_warning_32x32_n = 0x7f02000a;
			ouya_icon = 0x7f02000b;
		}
	}

	public static final class id {
		public static final int CertificateDetails;
		public static final int Footer;
		public static final int Header;
		public static final int Line1;
		public static final int Line2;
		public static final int ROW1;
		public static final int ROW2;
		public static final int ServerName;
		public static final int TrustQuestion;
		public static final int WarningImage;
		public static final int approveCellularKA;
		public static final int button_cancel;
		public static final int button_ok;
		public static final int downloaderDashboardKA;
		public static final int empty;
		public static final int file_save_button;
		public static final int file_save_label;
		public static final int file_save_name;
		public static final int file_save_panel;
		public static final int filecheck;
		public static final int filename;
		public static final int filepath;
		public static final int ka_ane_activity_scene;
		public static final int ka_ane_appIcon;
		public static final int ka_ane_description;
		public static final int ka_ane_notificationLayout;
		public static final int ka_ane_progress_bar;
		public static final int ka_ane_progress_bar_frame;
		public static final int ka_ane_progress_text;
		public static final int ka_ane_time_remaining;
		public static final int ka_ane_title;
		public static final int list;
		static {
			approveCellularKA = 0x7f080005;
			downloaderDashboardKA = 0x7f080004;
			ka_ane_activity_scene = 0x7f080003;
			filecheck = 0x7f080002;
			filename = 0x7f080000;
			filepath = 0x7f080001;
			ka_ane_notificationLayout = 0x7f080006;
			ka_ane_appIcon = 0x7f080007;
			ka_ane_progress_text = 0x7f080008;
			ka_ane_title = 0x7f080009;
			ka_ane_time_remaining = 0x7f08000a;
			ka_ane_progress_bar_frame = 0x7f08000b;
			ka_ane_progress_bar = 0x7f08000c;
			ka_ane_description = 0x7f08000d;
			file_save_panel = 0x7f08000e;
			file_save_label = 0x7f08000f;
			file_save_button = 0x7f080010;
			file_save_name = 0x7f080011;
			list = 0x7f080012;
			empty = 0x7f080013;
			button_ok = 0x7f080014;
			button_cancel = 0x7f080015;
			Header = 0x7f080016;
			ROW1 = 0x7f080017;
			WarningImage = 0x7f080018;
			ROW2 = 0x7f080019;
			ServerName = 0x7f08001a;
			Footer = 0x7f08001c;
			Line1 = 0x7f08001b;
			CertificateDetails = 0x7f08001d;
			TrustQuestion = 0x7f08001f;
			Line2 = 0x7f08001e;
		}
	}

	public static final class layout {
		public static final int expandable_chooser_row;
		public static final int expandable_multiple_chooser_row;
		public static final int ka_ane_download_activity;
		public static final int ka_ane_status_bar_ongoing_event_progress_bar;
		public static final int main;
		public static final int multiple_file_selection_panel;
		public static final int ssl_certificate_warning;
		static {
			expandable_chooser_row = 0x7f030000;
			expandable_multiple_chooser_row = 0x7f030001;
			ka_ane_download_activity = 0x7f030002;
			ka_ane_status_bar_ongoing_event_progress_bar = 0x7f030003;
			main = 0x7f030004;
			multiple_file_selection_panel = 0x7f030005;
			ssl_certificate_warning = 0x7f030006;
		}
	}

	public static final class raw {
		public static final int adobelogo;
		public static final int debugger;
		public static final int debuginfo;
		public static final int icon;
		public static final int ka_ane_font;
		public static final int mms_cfg;
		public static final int rgba8888;
		public static final int ss_cfg;
		public static final int ss_sgn;
		public static final int startga;
		static {
			adobelogo = 0x7f040000;
			debugger = 0x7f040001;
			debuginfo = 0x7f040002;
			icon = 0x7f040003;
			ka_ane_font = 0x7f040004;
			mms_cfg = 0x7f040005;
			rgba8888 = 0x7f040006;
			ss_cfg = 0x7f040007;
			ss_sgn = 0x7f040008;
			startga = 0x7f040009;
		}
	}

	public static final class string {
		public static final int IDA_APP_DEBUGGER_TIMEOUT_INFO;
		public static final int IDA_APP_UNABLE_LISTEN_ERROR;
		public static final int IDA_APP_WAITING_DEBUGGER_TITLE;
		public static final int IDA_APP_WAITING_DEBUGGER_WARNING;
		public static final int IDA_CERTIFICATE_DETAILS;
		public static final int IDA_CURL_INTERFACE_ALLSESS;
		public static final int IDA_CURL_INTERFACE_CERTIFICATE_DETAILS_TITLE;
		public static final int IDA_CURL_INTERFACE_CNAME_MSG;
		public static final int IDA_CURL_INTERFACE_NOSESS;
		public static final int IDA_CURL_INTERFACE_OK;
		public static final int IDA_CURL_INTERFACE_SERVER;
		public static final int IDA_CURL_INTERFACE_THISSESS;
		public static final int IDA_CURL_INTERFACE_TRUSTSER;
		public static final int IDA_CURL_INTERFACE_UNVERSER_2;
		public static final int IDA_CURL_INTERFACE_VIEW_CERT;
		public static final int IDA_CURL_SSL_SECURITY_WARNING;
		public static final int app_name;
		public static final int app_version;
		public static final int application_name;
		public static final int audio_files;
		public static final int button_cancel;
		public static final int button_continue;
		public static final int button_exit;
		public static final int button_install;
		public static final int button_install_air_from_playstore;
		public static final int button_no;
		public static final int button_ok;
		public static final int button_yes;
		public static final int empty_file_list;
		public static final int file_download;
		public static final int file_save_as;
		public static final int file_upload;
		public static final int flash_browser_plugin;
		public static final int image_files;
		public static final int ka_ane_app_name;
		public static final int ka_ane_default_progress;
		public static final int ka_ane_default_progress_percent;
		public static final int ka_ane_kilobytes_per_second;
		public static final int ka_ane_notification_download_complete;
		public static final int ka_ane_notification_download_failed;
		public static final int ka_ane_state_completed;
		public static final int ka_ane_state_connecting;
		public static final int ka_ane_state_downloading;
		public static final int ka_ane_state_failed;
		public static final int ka_ane_state_failed_cancelled;
		public static final int ka_ane_state_failed_fetching_url;
		public static final int ka_ane_state_failed_sdcard_full;
		public static final int ka_ane_state_failed_unlicensed;
		public static final int ka_ane_state_fetching_url;
		public static final int ka_ane_state_idle;
		public static final int ka_ane_state_paused_by_request;
		public static final int ka_ane_state_paused_network_setup_failure;
		public static final int ka_ane_state_paused_network_unavailable;
		public static final int ka_ane_state_paused_roaming;
		public static final int ka_ane_state_paused_sdcard_unavailable;
		public static final int ka_ane_state_paused_wifi_disabled;
		public static final int ka_ane_state_paused_wifi_unavailable;
		public static final int ka_ane_state_unknown;
		public static final int ka_ane_text_button_close;
		public static final int ka_ane_text_button_resume_cellular;
		public static final int ka_ane_text_button_wifi_settings;
		public static final int ka_ane_text_paused_cellular;
		public static final int ka_ane_text_paused_cellular_2;
		public static final int ka_ane_text_validation_complete;
		public static final int ka_ane_text_validation_failed;
		public static final int ka_ane_text_verifying_download;
		public static final int ka_ane_time_remaining;
		public static final int ka_ane_time_remaining_notification;
		public static final int text_air_missing_header;
		public static final int text_air_missing_text;
		public static final int text_dont_show_again;
		public static final int text_gamepreview_loading;
		public static final int text_gamepreview_loading_error;
		public static final int text_install_gamepreview_app;
		public static final int text_install_runtime;
		public static final int text_runtime_on_external_storage;
		public static final int text_runtime_required;
		public static final int title_adobe_air;
		public static final int video_files;
		static {
			IDA_APP_DEBUGGER_TIMEOUT_INFO = 0x7f050040;
			IDA_APP_UNABLE_LISTEN_ERROR = 0x7f05003e;
			IDA_APP_WAITING_DEBUGGER_TITLE = 0x7f05003d;
			IDA_APP_WAITING_DEBUGGER_WARNING = 0x7f05003f;
			IDA_CERTIFICATE_DETAILS = 0x7f05003c;
			IDA_CURL_INTERFACE_ALLSESS = 0x7f050036;
			IDA_CURL_INTERFACE_CERTIFICATE_DETAILS_TITLE = 0x7f05003b;
			IDA_CURL_INTERFACE_CNAME_MSG = 0x7f050039;
			IDA_CURL_INTERFACE_NOSESS = 0x7f050033;
			IDA_CURL_INTERFACE_OK = 0x7f050034;
			IDA_CURL_INTERFACE_SERVER = 0x7f050037;
			IDA_CURL_INTERFACE_THISSESS = 0x7f050032;
			IDA_CURL_INTERFACE_TRUSTSER = 0x7f050038;
			IDA_CURL_INTERFACE_UNVERSER_2 = 0x7f050035;
			IDA_CURL_INTERFACE_VIEW_CERT = 0x7f05003a;
			IDA_CURL_SSL_SECURITY_WARNING = 0x7f050031;
			app_name = 0x7f050030;
			app_version = 0x7f050041;
			application_name = 0x7f050022;
			audio_files = 0x7f050024;
			button_cancel = 0x7f050029;
			button_continue = 0x7f05002a;
			button_exit = 0x7f050043;
			button_install = 0x7f050042;
			button_install_air_from_playstore = 0x7f05004d;
			button_no = 0x7f05002f;
			button_ok = 0x7f050028;
			button_yes = 0x7f05002e;
			empty_file_list = 0x7f050027;
			file_download = 0x7f05002c;
			file_save_as = 0x7f05002b;
			file_upload = 0x7f05002d;
			flash_browser_plugin = 0x7f050023;
			image_files = 0x7f050025;
			ka_ane_app_name = 0x7f050017;
			ka_ane_default_progress = 0x7f050020;
			ka_ane_default_progress_percent = 0x7f050021;
			ka_ane_kilobytes_per_second = 0x7f050014;
			ka_ane_notification_download_complete = 0x7f050000;
			ka_ane_notification_download_failed = 0x7f050001;
			ka_ane_state_completed = 0x7f050007;
			ka_ane_state_connecting = 0x7f050005;
			ka_ane_state_downloading = 0x7f050006;
			ka_ane_state_failed = 0x7f050013;
			ka_ane_state_failed_cancelled = 0x7f050012;
			ka_ane_state_failed_fetching_url = 0x7f050010;
			ka_ane_state_failed_sdcard_full = 0x7f050011;
			ka_ane_state_failed_unlicensed = 0x7f05000f;
			ka_ane_state_fetching_url = 0x7f050004;
			ka_ane_state_idle = 0x7f050003;
			ka_ane_state_paused_by_request = 0x7f05000a;
			ka_ane_state_paused_network_setup_failure = 0x7f050009;
			ka_ane_state_paused_network_unavailable = 0x7f050008;
			ka_ane_state_paused_roaming = 0x7f05000d;
			ka_ane_state_paused_sdcard_unavailable = 0x7f05000e;
			ka_ane_state_paused_wifi_disabled = 0x7f05000c;
			ka_ane_state_paused_wifi_unavailable = 0x7f05000b;
			ka_ane_state_unknown = 0x7f050002;
			ka_ane_text_button_close = 0x7f05001f;
			ka_ane_text_button_resume_cellular = 0x7f05001a;
			ka_ane_text_button_wifi_settings = 0x7f05001b;
			ka_ane_text_paused_cellular = 0x7f050018;
			ka_ane_text_paused_cellular_2 = 0x7f050019;
			ka_ane_text_validation_complete = 0x7f05001d;
			ka_ane_text_validation_failed = 0x7f05001e;
			ka_ane_text_verifying_download = 0x7f05001c;
			ka_ane_time_remaining = 0x7f050015;
			ka_ane_time_remaining_notification = 0x7f050016;
			text_air_missing_header = 0x7f05004b;
			text_air_missing_text = 0x7f05004c;
			text_dont_show_again = 0x7f05004e;
			text_gamepreview_loading = 0x7f050048;
			text_gamepreview_loading_error = 0x7f050049;
			text_install_gamepreview_app = 0x7f05004a;
			text_install_runtime = 0x7f050046;
			text_runtime_on_external_storage = 0x7f050047;
			text_runtime_required = 0x7f050045;
			title_adobe_air = 0x7f050044;
			video_files = 0x7f050026;
		}
	}

	public static final class style {
		public static final int ButtonBackground;
		public static final int NotificationText;
		public static final int NotificationTextSecondary;
		public static final int NotificationTextShadow;
		public static final int NotificationTitle;
		public static final int Theme_NoShadow;
		public static final int ka_ane_CustomActivityThemeNoActionBar;
		static {
			NotificationTitle = 0x7f060002;
			ButtonBackground = 0x7f060003;
			NotificationTextSecondary = 0x7f060005;
			NotificationTextShadow = 0x7f060001;
			NotificationText = 0x7f060000;
			ka_ane_CustomActivityThemeNoActionBar = 0x7f060004;
			Theme_NoShadow = 0x7f060006;
		}
	}

}
