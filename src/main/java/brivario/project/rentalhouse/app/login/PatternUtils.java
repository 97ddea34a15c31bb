/*
 * Static helpers for the login screens: regex checks for mobile numbers and emails, a connectivity
 * check in two overloads, and encoding of a bitmap as a JPEG and then as Base64 text.
 */
package brivario.project.rentalhouse.app.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUtils {

	/**
	 * Needs exactly 11 digits starting with 1, so "13812345678" passes but "+86 13812345678"
	 * fails; callers test the name before adding the prefix.
	 */
	public static boolean isMobileNO(String mobiles) {

		String telRegex = "^1\\d{10}$";
		Pattern pat = Pattern.compile(telRegex);
		Matcher m = pat.matcher(mobiles);
		return m.matches();

	}
	public static boolean isEmail(String email) {

		String str = "[\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern pb = Pattern.compile(str);
		Matcher m = pb.matcher(email);
		return m.matches();
	}

	/**
	 * 检查网络状态。
	 * 
	 * @return 如果网络可用，返回"true"；否则返回"false"。
	 */
	public static boolean NetWork(Activity mActivity) {

		// Returns true whenever an active network is reported, without testing that it is
		// connected; returns false when there is no ConnectivityManager or no active network.
		ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {

			return false;
		} else {
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			if (networkInfo != null) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 检查网络状态。
	 *
	 * @return 如果网络可用，返回"true"；否则返回"false"。
	 */
	public static boolean NetWork(Context mActivity) {

		// The same check, for callers that hold only a Context.
		ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {

			return false;
		} else {
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			if (networkInfo != null) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 将bitmap转成base64字符码
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		// A null bitmap returns null; otherwise the JPEG bytes at quality 100 are encoded with
		// Base64.DEFAULT, which wraps the output into lines.
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes,Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
