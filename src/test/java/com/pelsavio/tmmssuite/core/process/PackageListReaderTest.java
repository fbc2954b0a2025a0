/*
 * Checks which names PackageListReader collects from mixed lines.
 */
package com.pelsavio.tmmssuite.core.process;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageListReaderTest {

    @Test
    public void collectsThePackageLinesOnly() throws Exception {
        List<String> packages = new ArrayList<>();
        PackageListReader reader = new PackageListReader(new ByteArrayInputStream(
                "package:com.a\n\n  Package:com.b:x \nerror: none\npackages\n".getBytes()), packages);
        // The reader fills packages on its own thread, so join waits for it before the assertion.
        reader.start();
        reader.join();
        // Only lines with a package: prefix, in either case, count; the rest after it is kept,
        // colons included, and trimmed.
        assertEquals(Arrays.asList("com.a", "com.b:x"), packages);
    }
}
