/*
 * Holds the server base addresses the app talks to, chosen once in a static initializer from
 * ShowcaseApp.copyType, and builds request and file URL templates from them. Each URL is host +
 * ":" + port + "/" + path + a suffix, and many carry %s placeholders for a caller's String.format.
 * The nested interfaces' constants are set on their first use. That first use reads ServerUtils's
 * fields and so runs its initializer first. After that the constants are fixed and do not follow
 * later changes to the public static fields.
 */
package com.soldelio.showcase.utils;

import com.soldelio.showcase.app.ShowcaseApp;

public class ServerUtils {

	/**
	 * Base for the servlet-style endpoints in RequestURL; stays an empty string if copyType
	 * matches no case.
	 */
	public static String dataIp = "";
	public static String dataPort = "";
	public static String dataPath = "";

	/**
	 * Base for editUser, forgotPassword and the skin and product image entries in FileURL.
	 */
	public static String imageIp = "";
	public static String imagePort = "";
	public static String imagePath = "";

	/**
	 * Base for the library entries in FileURL.
	 */
	public static String cloudIp = "";
	public static String cloudPort = "";
	public static String cloudPath = "";

	/**
	 * freeTrial and openCms are full addresses set in each case, while editUser and forgotPassword
	 * are built after the switch.
	 */
	public static String freeTrial = "";
	public static String openCms = "";
	public static String editUser = "";
	public static String forgotPassword = "";

	static {
		// 根据构建类型选择服务器地址
		switch (ShowcaseApp.copyType) {
		case ShowcaseApp.US_BETA: {
			dataIp = "https://www.alpha-data.example";
			dataPort = "58080";
			dataPath = "ShowcaseSaas";

			imageIp = "http://www.alpha-data.example";
			imagePort = "580";
			imagePath = "showcase_saas";

			cloudIp = "http://www.beta-portal.example";
			cloudPort = "580";
			cloudPath = "showcase_saas";
			freeTrial = "http://203.0.113.10:580/portal/registered.html";
			openCms = "http://203.0.113.10:580/showcase_saas/administrator/index.php";
		}
			break;
		case ShowcaseApp.CN_BETA: {
			dataIp = "https://www.alpha-data.example";
			dataPort = "58080";
			dataPath = "ShowcaseSaas_cn";

			imageIp = "http://www.alpha-data.example";
			imagePort = "580";
			imagePath = "showcase_saas_cn";

			cloudIp = "http://www.beta-portal.example";
			cloudPort = "580";
			cloudPath = "showcase_saas_cn";
			freeTrial = "http://www.beta-portal.example:580/portalcn/registered.html";
			openCms = "http://203.0.113.10:580/showcase_saas_cn/administrator/index.php";
		}
			break;
		case ShowcaseApp.CN_LIVE: {
			dataIp = "https://www.alpha-data.example";
			dataPort = "48080";
			dataPath = "ShowcaseSaas";

			imageIp = "http://www.alpha-data.example";
			imagePort = "480";
			imagePath = "showcase_saas";

			cloudIp = "http://www.alpha-data.example";
			cloudPort = "480";
			cloudPath = "showcase_saas";
			freeTrial = "http://www.beta-portal.example/registered.html";
			openCms = "http://www.alpha-data.example:480/showcase_saas/administrator/index.php";
		}
			break;
		case ShowcaseApp.US_LIVE: {
			dataIp = "https://cms.gamma-portal.example";
			dataPort = "8080";
			dataPath = "ShowcaseSaas";

			imageIp = "http://cms.gamma-portal.example";
			imagePort = "80";
			imagePath = "";

			cloudIp = "http://cms.gamma-portal.example";
			cloudPort = "80";
			cloudPath = "showcase_saas";
			freeTrial = "http://www.gamma-portal.example/signup";
			openCms = "http://cms.gamma-portal.example/administrator/index.php";
		}
			break;
		// With no matching copyType every field keeps its empty string, so the derived URLs hold
		// only their fixed suffixes joined by ':' and '/'.
		default:
			break;
		}

		// Built after the switch so it picks up the chosen image host; its three %s fill, in
		// order, the two parts around '@' in username and then the lan value.
		editUser = imageIp + ":" + imagePort + "/" + imagePath + "/index.php?option=com_news&view=check&username=%s@%s&from=app&lan=%s";

		forgotPassword = imageIp + ":" + imagePort + "/" + imagePath + "/index.php?option=com_forgetpw&view=newsletter";
	}

	/**
	 * Servlet endpoints under the data host. LOGIN, CONFIG, CHECK_DEVICE and CHECK_APP_VERSION end
	 * in '?' for a query string, SYNC_SKIN ends in ';', and the two sync entries end bare, so
	 * callers append the rest.
	 */
	public interface RequestURL {
		/** 用户登录 */
		String LOGIN = dataIp + ":" + dataPort + "/" + dataPath + "/Vendor?";

		/** 获取资料更新设定 */
		String CONFIG = dataIp + ":" + dataPort + "/" + dataPath + "/Component?";

		/** 查询设备序号是否可用 */
		String CHECK_DEVICE = dataIp + ":" + dataPort + "/" + dataPath + "/Vendor;jsessionId=%s?";

		/** 检查程序版本更新信息 */
		String CHECK_APP_VERSION = dataIp + ":" + dataPort + "/" + dataPath + "/SyncServer?";

		/** APP皮肤同步 */
		String SYNC_SKIN = dataIp + ":" + dataPort + "/" + dataPath + "/SyncServer;";

		/** 资料同步1_获取服务器端资料 */
		String SYNCSERVER = dataIp + ":" + dataPort + "/" + dataPath + "/SyncServer";

		/** 资料同步2_提交客户端资料 */
		String SYNCCLIENT = dataIp + ":" + dataPort + "/" + dataPath + "/SyncClient";

	}

	/**
	 * Download paths under the image or cloud host; the first %s in each must be filled before
	 * use, and PRODUCT_IMAGE_URL takes a second %s after /product/.
	 */
	public interface FileURL {

		/** APP皮肤同步（下载图片压缩包） */
		String SYNC_SKIN = imageIp + ":" + imagePort + "/" + imagePath + "/images" + "/%s/SkinImages.zip";

		/** 产品库路径 */
		String SALSELIB = cloudIp + ":" + cloudPort + "/" + cloudPath + "/images" + "/%s/library";

		/** 产品库1_展示封面图片 */
		String SALSELIB_COVER_IMAGE = cloudIp + ":" + cloudPort + "/" + cloudPath + "/images" + "/%s/library/cover_image/";

		/** 产品图片获取路径：/images/公司ID/product/产品图片名称 */
		String PRODUCT_IMAGE_URL = imageIp + ":" + imagePort + "/" + imagePath + "/images" + "/%s/product/%s";

	}
}
