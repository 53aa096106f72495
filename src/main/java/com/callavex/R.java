package com.callavex;

/** Application-level symbol definition. */
public final class R {
  private R() {}
  public static final class color {
    private color() {}

    /** Color definition for the logo icon background */
    public static int ic_launcher_background=0x7f060081;
  }
  public static final class drawable {
    private drawable() {}

    public static int ic_action_name=0x7f0800e4;

    public static int ic_stat_name=0x7f080102;

    public static int node_modules_reactnativegoogleplacesautocomplete_images_powered_by_google_on_white=0x7f080144;

    public static int node_modules_reactnavigation_elements_lib_commonjs_assets_backicon=0x7f080145;

    public static int node_modules_reactnavigation_elements_lib_commonjs_assets_backiconmask=0x7f080146;

    public static int node_modules_reactnavigation_elements_lib_commonjs_assets_clearicon=0x7f080147;

    public static int node_modules_reactnavigation_elements_lib_commonjs_assets_closeicon=0x7f080148;

    public static int node_modules_reactnavigation_elements_lib_commonjs_assets_searchicon=0x7f080149;

    public static int res_images_seoslogo=0x7f08015f;

    public static int res_images_splashbackground1=0x7f080160;

    public static int res_images_splashbackground2=0x7f080161;

    public static int res_images_splashbackground3=0x7f080162;

    public static int res_images_videooverlay=0x7f080163;

    public static int res_images_whitelabel_venturexuk_loginbackground=0x7f080164;

    public static int res_images_whitelabel_venturexuk_logo=0x7f080165;

    public static int rn_edit_text_material=0x7f080167;
  }
  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port=0x7f0b0043;
  }
  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f100000;

    public static int ic_launcher_foreground=0x7f100001;

    public static int ic_launcher_round=0x7f100002;
  }
  public static final class string {
    private string() {}

    public static int app_name=0x7f130029;

    public static int hce_app_name=0x7f130090;
  }
  public static final class style {
    private style() {}

    public static int AppTheme=0x7f14000d;
  }
  public static final class xml {
    private xml() {}

    public static int network_security_config=0x7f160005;
  }
}
