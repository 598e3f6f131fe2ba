package com.garvadex.home.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.garvadex.home.actions.Config;

import java.util.Locale;

/**
 * 应用界面语言
 */
public class LanguageUtil {

	/**
	 * In the order of R.array.languageArray: English, Chinese, German, French, Italian, Korean.
	 */
	private static final Locale[] LOCALES = { Locale.ENGLISH, Locale.CHINESE, Locale.GERMAN,
			Locale.FRENCH, Locale.ITALIAN, Locale.KOREAN };

	/**
	 * Applies the language saved under "language" (an index into languageArray, 0 when nothing
	 * is saved) to the application's resources and to those of the given context.
	 */
	public static void initLanguage(Context context) {
		Config.flaglanguageItem = (Integer) SharedPreferencesUtil.getData(context, "language", 0);
		Locale locale = LOCALES[Config.flaglanguageItem];
		updateLocale(context.getApplicationContext().getResources(), locale);
		updateLocale(context.getResources(), locale);
	}

	@SuppressWarnings("deprecation")
	private static void updateLocale(Resources resources, Locale locale) {
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.locale = locale;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
