/*
 * Static helpers for formatting durations and dates, checking calendar days, joining strings,
 * building and encoding URLs, copying streams, showing or hiding the soft keyboard, and deleting
 * files or whole directory trees. The methods share no state beyond the logger and MS_FACTOR,
 * which turns epoch seconds into the milliseconds that Date and Calendar expect. Most methods
 * stand alone, but delete dispatches to deleteSingleFile or to deleteDirectory, and
 * deleteDirectory recurses into subdirectories and calls deleteSingleFile for each file. Many
 * methods catch exceptions and return null, false or their input instead of throwing.
 */
package com.lanravik.phoenix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;

import com.lanravik.phoenix.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Util {
	private static final Logger LOG = LoggerFactory.getLogger(Util.class);
	/**
	 * Multiplier from seconds to milliseconds, used by getDayOfWeek, getDateTime and
	 * stringForTime.
	 */
	public static final int MS_FACTOR = 1000;

	/**
	 * Takes seconds, not milliseconds. For example, 3725 gives 62 minutes, which splits into 1
	 * hour and 2 minutes, with 5 seconds, so the result is "01:02:05"; 125 gives "02:05" with no
	 * hour part.
	 */
	public static String timeToString(long time) {
		long minutes = time / 60;
		long hours = minutes / 60;
		minutes = minutes % 60;
		long seconds = time % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/**
	 * Treats the absence of a permanent menu key as a sign of on-screen navigation; below Jelly
	 * Bean it always reports false.
	 */
	public static boolean hasVirtualNavigation(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return !ViewConfiguration.get(context).hasPermanentMenuKey();
		}
		return false;
	}

	/**
	 * A null or empty array gives an empty string, and the separator goes only between elements,
	 * so {"a","b"} with "," gives "a,b".
	 */
	public static String join(String separator, String[] parts) {
		StringBuilder result = new StringBuilder();
		if (parts != null) {
			int length = parts.length;
			for (int i = 0; i < length; i++) {
				result.append(parts[i]);
				if (i < length - 1) {
					result.append(separator);
				}
			}
		}
		return result.toString();
	}

	/**
	 * The argument is epoch seconds. The result uses the default time zone and Calendar numbering,
	 * where Sunday is 1 and Saturday is 7.
	 */
	public static int getDayOfWeek(long second) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(second * MS_FACTOR);

		return c.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * fmt is a SimpleDateFormat pattern, applied with US locale rules in the default time zone to
	 * epoch seconds.
	 */
	public static String getDateTime(String fmt, long second) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(fmt, Locale.US);
		return dateFormat.format(new Date(second * MS_FACTOR));
	}

	/**
	 * Unlike timeToString, this takes milliseconds and leaves hours unpadded: 3725000 gives
	 * "1:02:05" and 65000 gives "01:05". Integer division drops the sub-second remainder.
	 */
	public static String stringForTime(int timeMs) {
		int totalSeconds = timeMs / MS_FACTOR;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		} else {
			return String.format("%02d:%02d", minutes, seconds);
		}
	}

	public static String getAppName(Context mContext) {
		return mContext.getText(R.string.app_name).toString();

	}

	/**
	 * Converts dp to pixels using the screen density and truncates toward zero; for example, 10 dp
	 * at density 1.5 gives 15.
	 */
	public static int convertDimension(Context context, float dimension) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Returns null when the package manager cannot find this app's own package.
	 */
	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return packageInfo.versionName;
	}

	/**
	 * Both streams are closed when this returns, even after a read or write error, so callers must
	 * not reuse them. If either stream is null, the other is left open. Returns false when nothing
	 * or not all was copied.
	 */
	public static boolean copy(InputStream dataInput, OutputStream dataOutput) {
		if (dataInput == null || dataOutput == null) {
			return false;
		}
		// Copies in 8 KB chunks and flushes after each write; read returns -1 only at end of
		// stream, which ends the loop.
		byte[] buffer = new byte[8192];
		int read;
		try {
			while ((read = dataInput.read(buffer, 0, buffer.length)) != -1) {
				dataOutput.write(buffer, 0, read);
				dataOutput.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				dataOutput.close();
				dataInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Uses form encoding, so a space becomes '+'; on any exception the input is returned
	 * unchanged.
	 */
	public static String encode(String data) {
		try {
			data = URLEncoder.encode(data, "utf-8");
		} catch (Exception e) {
			LOG.warn("e = {}", e.getMessage());
		}
		return data;
	}

	/**
	 * Returns null when the string cannot be parsed as a URL.
	 */
	public static String getHost(String url) {
		String result = null;
		try {
			result = new URL(url).getHost();
		} catch (MalformedURLException e) {
			LOG.warn("MalformedURLException. e = {}", e.getMessage());
		}
		return result;
	}

	/**
	 * Unlike join, this returns null rather than an empty string for a null or empty array.
	 */
	public static String arrayToString(String[] subName, String seq) {
		if (subName == null || subName.length == 0) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < subName.length; i++) {
			result.append(subName[i]);
			if (i < subName.length - 1) {
				result.append(seq);
			}
		}
		return result.toString();
	}

	@SuppressWarnings("unchecked")
	public static String getMethodURLWithParam(String methodName, JSONObject params) throws JSONException {
		if (params != null) {
			Iterator<String> iterator = params.keys();
			methodName += "?";
			while (iterator.hasNext()) {
				String key = iterator.next();
				methodName += key + "=" + params.getString(key) + "&";
			}
			// drop the trailing '&' or '?'
			methodName = methodName.substring(0, methodName.length() - 1);
		}
		return methodName;
	}

	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token identifies the window whose keyboard is hidden.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Any cover starting with "http" is kept as is; otherwise it is resolved against serverAddr by
	 * java.net.URL rules, where a path starting with '/' replaces the server's path and other
	 * paths resolve after its last '/'. A malformed address leaves the cover unchanged.
	 */
	public static String getFullVersionURL(String cover, String serverAddr) {
		if (serverAddr != null && !cover.startsWith("http")) {
			try {
				cover = new URL(new URL(serverAddr), cover).toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return cover;
	}

	/**
	 * The date here is in milliseconds, unlike the second-based helpers. It compares year and
	 * day-of-year in the default time zone, so both dates must fall in the same calendar year.
	 */
	public static boolean isYesterday(long date) {
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(new Date(System.currentTimeMillis()));
		Calendar destDateCalendar = Calendar.getInstance();
		destDateCalendar.setTime(new Date(date));
		if (destDateCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
				&& destDateCalendar.get(Calendar.DAY_OF_YEAR) - nowCalendar.get(Calendar.DAY_OF_YEAR) == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Same year and day-of-year test as isYesterday, but with a difference of zero.
	 */
	public static boolean isToday(long date) {
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(new Date(System.currentTimeMillis()));
		Calendar destDateCalendar = Calendar.getInstance();
		destDateCalendar.setTime(new Date(date));
		if (destDateCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
				&& destDateCalendar.get(Calendar.DAY_OF_YEAR) - nowCalendar.get(Calendar.DAY_OF_YEAR) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Same result as encode, but only UnsupportedEncodingException is caught.
	 */
	public static String encodeUrl(String parms) {
		try {
			parms = URLEncoder.encode(parms, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return parms;
	}

	/**
	 * URL解码
	 * 
	 * @param parms 需要被解码的字符串
	 */
	public static String decodeString(String parms) {
		try {
			// Turns '+' into a space and decodes %XX escapes as UTF-8 bytes.
			parms = URLDecoder.decode(parms, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return parms;
	}

	public static boolean isWebUrl(String webUrl) {
		// Accepts the string if either Android's web URL pattern or URLUtil's check approves it.
		return Patterns.WEB_URL.matcher(webUrl).matches() || URLUtil.isValidUrl(webUrl);
	}

	/**
	 * 删除文件或文件夹.
	 * 
	 * @param path
	 *            文件或目标路径
	 * @return true 如果成功则返回
	 */
	public static boolean delete(String path) {
		// Returns false for a missing path; anything that exists and is not a regular file goes to
		// deleteDirectory.
		File target = new File(path);
		if (!target.exists()) {
			return false;
		}
		if (target.isFile()) {
			return deleteSingleFile(path);
		}
		return deleteDirectory(path);
	}

	/**
	 * 删除单个文件.
	 * 
	 * @return 如果删除文件成功则返回true
	 */
	private static boolean deleteSingleFile(String path) {
		File file = new File(path);
		// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
		if (file.exists() && file.isFile()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 *
	 * @return 如果删除目录成功则返回true
	 */
	private static boolean deleteDirectory(String path) {
		boolean flag = true;
		// 如果path不以文件分隔符结尾，自动添加文件分隔符
		if (!path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		File dirFile = new File(path);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		// Deletes children depth-first and stops at the first failure, leaving the remaining
		// entries and this directory in place. Entries that are neither files nor directories are
		// skipped without changing flag.
		for (File file : dirFile.listFiles()) {
			// 删除子文件
			if (file.isFile()) {
				flag = deleteSingleFile(file.getAbsolutePath());
				if (!flag) {
					break;
				}
			} // 删除子目录
			else if (file.isDirectory()) {
				flag = deleteDirectory(file.getAbsolutePath());
				if (!flag) {
					break;
				}
			}
		}
		if (!flag) {
			return false;
		}
		// 删除当前目录
		flag = dirFile.delete();
		return flag;
	}
}
