/*
 * Checks that ObservableRequestEntity writes the pre-entity data, the wrapped entity and the
 * post-entity data in that order, counts all three in its length, and reports the total to its
 * listener.
 */
package com.quatelin.net;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.junit.Test;

public class ObservableRequestEntityTest {

    @Test
    public void countsPreBodyAndPostData() throws Exception {
        final long[] transferred = { 0 };
        ObservableRequestEntity entity = new ObservableRequestEntity(new StringEntity("body"),
                new ObservableRequestEntity.ProgressListener() {
                    public void transferred(long bytes) {
                        transferred[0] = bytes;
                    }
                });
        entity.setPreEntityData("--pre\n".getBytes("UTF-8"));
        entity.setPostEntityData("\n--".getBytes("UTF-8"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        assertEquals("--pre\nbody\n--", out.toString("UTF-8"));
        // --pre and a newline are 6 bytes, body is 4, and a newline and -- are 3, giving 13. The
        // listener keeps only the last count, which is also 13.
        assertEquals(13, entity.getContentLength());
        assertEquals(13, transferred[0]);

        ObservableRequestEntity unknown = new ObservableRequestEntity(
                new InputStreamEntity(new ByteArrayInputStream(new byte[4]), -1), null);
        unknown.setPreEntityData("--pre\n".getBytes("UTF-8"));
        assertEquals(-1, unknown.getContentLength());
    }
}
