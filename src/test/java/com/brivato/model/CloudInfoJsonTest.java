package com.brivato.model;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/** The cloud lists are cached as fastjson text (AppSharedPreferences) and must read back whole. */
public class CloudInfoJsonTest {

    @Test
    public void drawingAndFontListsRoundTripThroughJson() {
        CloudDrawingInfo drawing = new CloudDrawingInfo();
        drawing.setId("7");
        drawing.setName("site.dwg");
        drawing.setSize("2048");
        drawing.setHash("900150983cd24fb0d6963f7d28e17f72");
        drawing.setCode("AB12");
        drawing.setPassword("pw");
        drawing.setTime("2024-05-01 10:00:00");
        List<CloudDrawingInfo> drawings = JSON.parseObject(JSON.toJSONString(Collections.singletonList(drawing)),
                new TypeReference<List<CloudDrawingInfo>>() {});
        assertEquals(JSON.toJSONString(drawing), JSON.toJSONString(drawings.get(0)));
        assertEquals("AB12", drawings.get(0).getCode());

        List<CloudFontInfo> fonts = JSON.parseObject("[{\"id\":3,\"name\":\"hztxt.shx\",\"size\":1234,\"hash\":\"h\"}]",
                new TypeReference<List<CloudFontInfo>>() {});
        assertEquals("3", fonts.get(0).getId());
        assertEquals("1234", fonts.get(0).getSize());
        assertEquals("{\"hash\":\"h\",\"id\":\"3\",\"name\":\"hztxt.shx\",\"size\":\"1234\"}", JSON.toJSONString(fonts.get(0)));
    }
}
