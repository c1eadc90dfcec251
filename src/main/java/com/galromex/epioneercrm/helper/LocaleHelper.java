package com.galromex.epioneercrm.helper;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a Context whose resources use the stored language ("ar" reads values/, "en" values-en),
 * with the layout direction of that language.
 */
public class LocaleHelper {

    public static Context onAttach(Context context, String language) {
        return setLocal(context, language);
    }

    public static Context setLocal(Context context, String language) {
        Locale locale = new Locale(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
