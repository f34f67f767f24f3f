/*
 * Holds the ad ids, per-channel switches and timing values parsed from a JSON string, and keeps
 * the most recent parse as a process-wide static instance. The two-argument constructor runs
 * formatFromString, which reads each key in its own try block, so a missing or mistyped key leaves
 * that field at its default or at an explicit fallback. It then derives adOpen from the channel
 * name through checkAdOpen. getInstance hands out the stored object, and the bean-style getters
 * expose fields by name for reflective lookup.
 */
package com.cc.common.help;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {
	/**
	 * Channel names compared with the ch argument in checkAdOpen.
	 */
	public static String CHANNEL_GDT = "gdt";

	public static String CHANNEL_BD = "bd";

	public static String CHANNEL_360 = "360";

	public static String CHANNEL_XIAOMI = "xiaomi";

	public static String CHANNEL_ALI = "ali";

	public static String CHANNEL_AZ = "anzhi";

	public static String ChANNEL_OPPO = "oppo";

	public static String ChANNEL_HUAWEI = "huawei";

	public static String ChANNEL_VIVO = "vivo";

	public static String TYPE_GDT = "gdt";

	public static String TYPE_BD = "bd";

	public static String TYPE_360 = "360";

	public static String TYPE_ALI = "ali";

	public static String TYPE_OPPO = "oppo";

	/**
	 * Ad ids read from the JSON keys of the same names; each stays null when its key is absent or
	 * the JSON fails to parse.
	 */
	public String gdtId;
	public String gdtCp;
	public String gdtBanner;
	public String gdtId2;
	public String gdtKp;
	public String gdtBanner2;
	public String gdtCp2;
	public String gdtNativeId;
	public String gdtNativeId2;
	public String gdtNativeId3;
	public String gdtRewardId;
	//huawei
	public String hwId;
	public String hwBanner;
	public String hwCp;
	public String hwKp;

	/**
	 * Per-channel switches; checkAdOpen uses only the one whose name matches the channel argument.
	 * An absent key leaves the switch false.
	 */
	public boolean channel_ali;
	public boolean channel_gdt;
	public boolean channel_baidu;
	public boolean channel_360;
	public boolean channel_xiaomi;
	public boolean channel_anzhi;
	public boolean channel_oppo;
	public boolean channel_huawei;
	public boolean channel_vivo;
	/**
	 * formatFromString does not set versionCode or the ad_channel_ fields, so instances built from
	 * JSON keep 0 and null for them.
	 */
	public int versionCode;

	/**
	 * 安智渠道
	 */
	public String ad_channel_anzhi;

	public String ad_channel_gdt;

	public String ad_channel_bd;

	/**
	 * 360渠道
	 */
	public String ad_channel_360;

	/**
	 * 小米渠道
	 */
	public String ad_channel_xiaomi;

	/**
	 * 阿里渠道
	 */
	public String ad_channel_ali;

	/**
	 * oppo渠道
	 */
	public String ad_channel_oppo;

	/**
	 * 华为渠道
	 */
	public String ad_channel_huawei;

	/**
	 * vivo渠道
	 */
	public String ad_channel_vivo;

	/**
	 * Parsed from scale and scale_completion; an absent key leaves 0 and null.
	 */
	public int scale;

	public String scale_completion;

	/**
	 * Threshold compared with a 0 to 9 digit in BaseHelperManager.showCp, so 30 lets every call
	 * through; the parser also falls back to 30.
	 */
	public int cp_scale=30;

	public int showW=0;

	/**
	 * One day in milliseconds, 86,400,000; kept when the JSON has no reward_interval.
	 */
	public int reward_interval=24*60*60*1000;

	/**
	 * Interval passed to the application's cp time check; the parser restores 30 when the key is
	 * missing.
	 */
	public int cp_interval=30;

	public int fullA=0;

	/**
	 * Both are 0 on a plain instance but become 86400 and 2 when parsed JSON lacks them, so the
	 * two construction paths give different values.
	 */
	public int interval_time;

	public int interval_count;



	/**
	 * Set only by formatFromString after the JSON parses; false otherwise, including on the
	 * default object that getInstance returns before any download.
	 */
	public boolean adOpen;

	/**
	 * Written on every two-argument construction, replacing the previous value.
	 */
	private static Config instance;

	public static String adTypePre = "ad_channel_";

	public Config() {
		super();
	}

	/**
	 * The object being constructed keeps all defaults; only the parsed result is stored as the
	 * static instance, and a second call replaces the first result.
	 */
	public Config(String content, String ch) {

		instance = formatFromString(content, ch);
	}

	/**
	 * Returns a fresh Config in every case. If the string is not valid JSON, the outer catch
	 * returns it with every default and adOpen false. Example: an object with channel_oppo true
	 * and cp_scale 5, with ch oppo, gives cp_scale 5, cp_interval 30, interval_count 2 and adOpen
	 * true.
	 */
	private Config formatFromString(String json, String ch) {
		Config config = new Config();
		try {
			JSONObject joo = new JSONObject(json);
			try {
				config.gdtId = joo.getString("gdtId");
			} catch (JSONException e) {
			}

			try {
				config.gdtId2 = joo.getString("gdtId2");
			} catch (JSONException e) {
			}

			try {
				config.gdtCp = joo.getString("gdtCp");
			} catch (JSONException e) {
			}

			try {
				config.gdtCp2 = joo.getString("gdtCp2");
			} catch (JSONException e) {
			}

			try {
				config.gdtBanner = joo.getString("gdtBanner");
			} catch (JSONException e) {
			}

			try {
				config.gdtBanner2 = joo.getString("gdtBanner2");
			} catch (JSONException e) {
			}

			try {
				config.gdtKp = joo.getString("gdtKp");
			} catch (JSONException e) {
			}

			try {
				config.gdtNativeId = joo.getString("gdtNativeId");
			} catch (JSONException e) {
			}

			try {
				config.gdtNativeId2 = joo.getString("gdtNativeId2");
			} catch (JSONException e) {
			}

			try {
				config.gdtNativeId3 = joo.getString("gdtNativeId3");
			} catch (JSONException e) {
			}

			try {
				config.gdtRewardId = joo.getString("gdtRewardId");
			} catch (JSONException e) {
			}


			//huawei
			try {
				config.hwId = joo.getString("hwId");
			} catch (JSONException e) {
			}

			try {
				config.hwCp = joo.getString("hwCp");
			} catch (JSONException e) {
			}

			try {
				config.hwBanner = joo.getString("hwBanner");
			} catch (JSONException e) {
			}

			try {
				config.hwKp = joo.getString("hwKp");
			} catch (JSONException e) {
			}

			try {
				config.channel_ali = joo.getBoolean("channel_ali");
			} catch (JSONException e) {
			}

			try {
				config.channel_gdt = joo.getBoolean("channel_gdt");
			} catch (JSONException e) {
			}

			try {
				config.channel_baidu = joo.getBoolean("channel_baidu");
			} catch (JSONException e) {
			}

			try {
				config.channel_360 = joo.getBoolean("channel_360");
			} catch (JSONException e) {
			}

			try {
				config.channel_xiaomi = joo.getBoolean("channel_xiaomi");
			} catch (JSONException e) {
			}
			
			try {
				config.channel_anzhi = joo.getBoolean("channel_anzhi");
			} catch (JSONException e) {
			}

			try {
				config.channel_oppo = joo.getBoolean("channel_oppo");
			} catch (JSONException e) {
			}

			try {
				config.channel_huawei = joo.getBoolean("channel_huawei");
			} catch (JSONException e) {
			}

			try {
				config.channel_vivo = joo.getBoolean("channel_vivo");
			} catch (JSONException e) {
			}

			try {
				config.reward_interval = joo.getInt("reward_interval");
			} catch (JSONException e) {

			}
			try {
				config.cp_interval = joo.getInt("cp_interval");
			} catch (JSONException e) {
				// Unlike reward_interval above, a failed read here resets to an explicit fallback,
				// as do cp_scale, fullA, interval_time and interval_count below.
				config.cp_interval = 30;
			}


				try {
					config.scale = joo.getInt("scale");
				} catch (JSONException e) {
				}

				try {
					config.scale_completion = joo.getString("scale_completion");
				} catch (JSONException e) {
				}
				try {
					config.showW = joo.getInt("showW");
				} catch (JSONException e) {

				}
			try {
				config.cp_scale = joo.getInt("cp_scale");
			} catch (JSONException e) {
				config.cp_scale = 30;
			}

			try {
				config.fullA = joo.getInt("fullA");
			} catch (JSONException e) {
				config.fullA =  0;
			}


			try {
				config.interval_time = joo.getInt("interval_time");
			} catch (JSONException e) {
				config.interval_time =    86400;
			}

			try {
				config.interval_count = joo.getInt("interval_count");
			} catch (JSONException e) {
				config.interval_count =  2;
			}


			// Computed last so it sees every channel flag read above; skipped when parsing fails,
			// which leaves it false.
			config.adOpen = checkAdOpen(config, ch);

		} catch (JSONException e) {
		}
		return config;
	}

	/**
	 * True only when ch equals one channel name and that channel's flag is set; a null, empty or
	 * unknown ch gives false. Example: ch vivo needs channel_vivo true, and channel_gdt true on
	 * its own does not count.
	 */
	private boolean checkAdOpen(Config config, String ch) {
		if (config != null && (
				(CHANNEL_360.equals(ch) && config.channel_360)
						|| (CHANNEL_BD.equals(ch) && config.channel_baidu)
						|| (CHANNEL_GDT.equals(ch) && config.channel_gdt)
						|| (CHANNEL_XIAOMI.equals(ch) && config.channel_xiaomi)
						|| (CHANNEL_ALI.equals(ch) && config.channel_ali)
						|| (CHANNEL_AZ.equals(ch) && config.channel_anzhi)
						|| (ChANNEL_OPPO.equals(ch) && config.channel_oppo)
						|| (ChANNEL_HUAWEI.equals(ch) && config.channel_huawei)
						|| (ChANNEL_VIVO.equals(ch) && config.channel_vivo))) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		// Lists most fields for logging; adOpen and fullA are not included.
		return "Config{" + " " + " gdtId='" + gdtId + '\'' + ", gdtCp='"
				+ gdtCp + '\'' + ", gdtBanner='" + gdtBanner + '\''
				+ ", gdtId2='" + gdtId2 + '\'' + ", gdtKp='" + gdtKp + '\''
				+ ", gdtBanner2='" + gdtBanner2 + '\'' + ", gdtCp2='" + gdtCp2
				+ '\'' + ", gdtNativeId='" + gdtNativeId + '\''
				+ ", gdtNativeId2='" + gdtNativeId2 + '\'' + ", gdtNativeId3='"
				+ gdtNativeId3 + '\'' +", gdtRewardId='"
				+ gdtRewardId + '\''
				+ ", hwId='"
				+ hwId + '\''
				+", hwBanner='"
				+hwBanner+'\''
				+ ", hwCp='"
				+hwCp+'\''
				+ ", hwKp='"
				+hwKp+'\''
				+ ", channel_ali=" + channel_ali + ", channel_gdt="
				+ channel_gdt + ", channel_baidu=" + channel_baidu
				+ ", channel_360=" + channel_360 + ", channel_xiaomi="
				+ channel_xiaomi
				+ ", channel_anzhi=" + channel_anzhi + ", channel_oppo="
				+ channel_oppo
				+ ", channel_huawei=" + channel_huawei
				+ ", channel_vivo=" + channel_vivo
				+ ", versionCode="
				+ versionCode + ", ad_channel_anzhi='" + ad_channel_anzhi
				+ '\'' + ", ad_channel_gdt='" + ad_channel_gdt
				+ '\'' + ", ad_channel_bd='" + ad_channel_bd
				+ '\'' + ", ad_channel_360='" + ad_channel_360
				+ '\'' + ", ad_channel_xiaomi='"
				+ ad_channel_xiaomi + '\''
				+ ", ad_channel_ali='" + ad_channel_ali + '\''
				+ ", ad_channel_oppo='" + ad_channel_oppo + '\''
				+ ", ad_channel_huawei='" + ad_channel_huawei + '\''
				+ ", ad_channel_vivo='" + ad_channel_vivo + '\''
				+ ", scale='" + scale + '\''
				+ ", scale_completion='" + scale_completion + '\''
				+ ", cp_scale=" + cp_scale
				+ ", showW=" + showW
				+ ", reward_interval=" + reward_interval
				+ ", cp_interval=" + cp_interval
				+ ", interval_time=" + interval_time
				+ ", interval_count=" + interval_count
				+  '}';
	}

	/**
	 * Bean-style getters; BaseHelperManager.getFieldValueByName reaches them by building names
	 * such as getGdtId from a field name.
	 */
	public String getGdtId() {
		return gdtId;
	}

	public String getGdtCp() {
		return gdtCp;
	}

	public String getGdtBanner() {
		return gdtBanner;
	}

	public String getGdtBanner2() {
		return gdtBanner2;
	}

	public String getGdtCp2() {
		return gdtCp2;
	}

	public String getGdtNativeId() {
		return gdtNativeId;
	}

	public String getGdtNativeId2() {
		return gdtNativeId2;
	}

	public String getGdtNativeId3() {
		return gdtNativeId3;
	}

	public boolean isChannel_ali() {
		return channel_ali;
	}

	public boolean isChannel_gdt() {
		return channel_gdt;
	}

	public boolean isChannel_baidu() {
		return channel_baidu;
	}

	public boolean isChannel_360() {
		return channel_360;
	}

	public boolean isChannel_xiaomi() {
		return channel_xiaomi;
	}

	
	public boolean isChannel_anzhi() {
		return channel_anzhi;
	}

	public boolean isChannel_oppo() {
		return channel_oppo;
	}

	
	public boolean isChannel_huawei() {
		return channel_huawei;
	}

	
	public boolean isChannel_vivo() {
		return channel_vivo;
	}


	public int getVersionCode() {
		return versionCode;
	}

	
	public String getAd_channel_anzhi() {
		return ad_channel_anzhi;
	}

	public String getAd_channel_gdt() {
		return ad_channel_gdt;
	}

	public String getAd_channel_bd() {
		return ad_channel_bd;
	}

	public String getAd_channel_360() {
		return ad_channel_360;
	}

	public String getAd_channel_xiaomi() {
		return ad_channel_xiaomi;
	}

	public String getAd_channel_ali() {
		return ad_channel_ali;
	}

	public String getAd_channel_oppo() {
		return ad_channel_oppo;
	}

	
	public String getAd_channel_huawei() {
		return ad_channel_huawei;
	}

	
	public String getAd_channel_vivo() {
		return ad_channel_vivo;
	}

	
	public int getScale() {
		return scale;
	}

	public String getScale_completion() {
		return scale_completion;
	}


	public int getCp_scale(){
		return cp_scale;
	}

	public String getGdtKp() {
		return gdtKp;
	}

	public String getGdtId2() {
		return gdtId2;
	}

	/**
	 * Before any parse this returns a new default Config on each call without storing it, so
	 * changes made to that object do not carry over to the next call.
	 */
	public static Config getInstance() {
		return instance == null ? new Config() : instance;
	}
}
