package com.brivato;

import com.brivato.sharedpreferences.AppSharedPreferences;
import com.brivato.sharedpreferences.UserSharedPreferences;

import java.lang.reflect.Field;

/**
 * The app as each test starts it (robolectric.properties): a test is a new process, so the
 * preference singletons left by the test before are dropped before ApplicationStone starts.
 */
public class TestApplicationStone extends ApplicationStone {
    @Override
    public void onCreate() {
        try {
            for (Class<?> type : new Class<?>[] {AppSharedPreferences.class, UserSharedPreferences.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
