package com.bralefen.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.bralefen.entry.callback.IBraleFenCallbackResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BraleFenCallbackServiceTest {

    @Test
    public void withoutHostServiceEveryRequestAnswersUnconnected() throws Exception {
        BraleFenCallbackService.bind(RuntimeEnvironment.getApplication(), "nohost");
        final List<Integer> codes = new ArrayList<>();
        IBraleFenCallbackResult result = new IBraleFenCallbackResult.Stub() {
            @Override
            public void onResult(int resultCode, String resultMsg) {
                codes.add(resultCode);
            }
        };
        BraleFenCallbackService.startLoginActivity(result);
        BraleFenCallbackService.startPaymentActivity(result);
        BraleFenCallbackService.share("qq", "t", "c", "u", "i", result);
        assertFalse(BraleFenCallbackService.isCustomShare());
        assertEquals(3, codes.size());
        for (int code : codes) {
            assertEquals(BraleFenCallbackService.CODE_UNCONNECTED, code);
        }
    }

    @Test
    public void explicitIntentOnlyForExactlyOneMatchingService() {
        Intent implicit = new Intent(BraleFenCallbackService.ACTION + ".nohost");
        assertEquals(null, BraleFenCallbackService.getExplicitIntent(RuntimeEnvironment.getApplication(), implicit));
    }
}
