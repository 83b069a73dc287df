package app.storage;

import android.os.Looper;
import android.widget.FrameLayout;

import com.evnevio.allsocical.DownloadItem;
import com.evnevio.allsocical.ItemAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.remote.ProxyListTask;
import app.remote.UrlSafeCodec;
import ixbezo.cucumbering.data.model.AdType;
import ixbezo.cucumbering.data.model.RewardSlot;
import start.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    /** A task's form carries its time inside `datas` and a token the server can rebuild from that time. */
    @Test
    public void taskTokenIsMadeFromTheRequestTimeAndTheAnswerIsCached() throws Exception {
        String answer = "{\"data_apps\":{\"list_proxy\":[],\"title\":\"Zürich – Genève\"}}"; // not only ASCII
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", UrlSafeCodec.md5Hex("")); // MD5 as 32 hex digits
        ApiStub api = new ApiStub();
        api.answers.put("get_list_proxy", answer);
        try {
            String[] result = new String[1];
            new ProxyListTask(RuntimeEnvironment.getApplication(), new ProxyListTask.ResultListener() {
                @Override
                public void onSuccess(String json) {
                    result[0] = json;
                }

                @Override
                public void onEmpty() {
                    result[0] = "";
                }
            }, "").execute("");
            for (int i = 0; i < 200 && result[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            JSONObject form = api.requests.stream().filter(r -> r.has("datas")).findFirst().get(); // not the start's own
            JSONObject datas = new JSONObject(UrlSafeCodec.decodeUrlSafe(form.getString("datas")));
            assertEquals("get_list_proxy", datas.getString("type"));
            assertEquals(AppUtils.createToken(String.valueOf(datas.getLong("time"))), form.getString("token"));
            assertTrue(result[0].contains("list_proxy"));
            // the encoded answer is kept as a String for the screen to re-read
            assertEquals(UrlSafeCodec.encodeUrlSafe(answer), Prefs.getValue("dataProxy", ""));
        } finally {
            api.stop();
        }
    }

    /** The tap time kept in Prefs comes back as a long, so a second tap within a second is dropped. */
    @Test
    public void itemTapsWithinASecondReportOnce() {
        DownloadItem item = new DownloadItem();
        item.setAppName("Site");
        List<DownloadItem> items = Collections.singletonList(item);
        List<Integer> taps = new ArrayList<>();
        for (int round = 0; round < 2; round++) {
            // a second adapter shares the same stored time
            ItemAdapter adapter = new ItemAdapter(RuntimeEnvironment.getApplication(), items);
            adapter.setClickListener(taps::add);
            ItemAdapter.ItemViewHolder holder =
                    adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            adapter.onBindViewHolder(holder, 0);
            holder.iconView.performClick();
        }
        assertEquals(Collections.singletonList(0), taps);
        assertTrue(Prefs.getValue("clicktime", 0L) instanceof Long);
    }

    /** The reward pick: only slots with quota left, more left means earlier; the randoms include both ends. */
    @Test
    public void pickWeighsByRemainingQuotaAndRandomsAreInclusive() {
        int ggFirst = 0;
        for (int i = 0; i < 2000; i++) {
            List<RewardSlot> slots = new ArrayList<>();
            slots.add(new RewardSlot(AdType.TYPE_GG, 10, 1));      // 9 left
            slots.add(new RewardSlot(AdType.TYPE_UNITY, 2, 1));    // 1 left
            slots.add(new RewardSlot(AdType.TYPE_MOPUB, 5, 5));    // none left
            List<AdType> order = RandomUtil.pick(slots);
            assertEquals(2, order.size());
            assertFalse(order.contains(AdType.TYPE_MOPUB));
            if (order.get(0) == AdType.TYPE_GG) ggFirst++;
        }
        assertTrue("GG first " + ggFirst, ggFirst > 1700 && ggFirst < 1900);
        assertTrue(RandomUtil.pick(new ArrayList<>()).isEmpty());

        boolean[] seen = new boolean[3];
        for (int i = 0; i < 300; i++) {
            seen[RandomUtil.randomBetween(0, 2)] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
        assertEquals(4, RandomUtil.AdOrderProvider.nextInt(4, 4));
    }
}
