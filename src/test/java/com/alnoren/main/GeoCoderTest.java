package com.alnoren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@Config(shadows = PrimedGeocoder.class)
public class GeoCoderTest extends AppTestBase {

    @Before
    public void start() {
        PrimedGeocoder.addresses = new ArrayList<>();
    }

    @Test
    public void addressAndPointAnswerBothWays() {
        PrimedGeocoder.addresses.add(PrimedGeocoder.address(31.23, 121.47, "上海市黄浦区人民大道200号"));

        helper.getGeoCoderPoint("人民大道200号", "上海市", listener);
        helper.getGeoCoderAddress("31.23", "121.47", listener);

        assertEquals("上海市人民大道200号", PrimedGeocoder.lastName);
        assertEquals(true, results.get(0)[0]);
        JSONObject point = JSON.parseObject((String) results.get(0)[1]);
        assertEquals(31.23, point.getDoubleValue("latitude"), 1e-9);
        assertEquals(121.47, point.getDoubleValue("longitude"), 1e-9);
        assertEquals(true, results.get(1)[0]);
        assertEquals("上海市黄浦区人民大道200号", results.get(1)[1]);
    }

    @Test
    public void noResultOrBadCoordinatesAnswerFalse() {
        helper.getGeoCoderPoint("nowhere", "上海市", listener);
        helper.getGeoCoderAddress("31.23", "121.47", listener);
        PrimedGeocoder.addresses.add(PrimedGeocoder.address(31.23, 121.47, "上海市"));
        helper.getGeoCoderAddress("abc", "121.47", listener);

        assertEquals(3, results.size());
        for (Object[] result : results) {
            assertFalse((Boolean) result[0]);
        }
    }
}
