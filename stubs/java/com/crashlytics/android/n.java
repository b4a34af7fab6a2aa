// Stand-in for the Crashlytics crash-report library, which no registry serves: the names of the
// report files.
package com.crashlytics.android;

import java.io.File;
import java.io.FilenameFilter;

final class n
{
    // Ending of every report file.
    static final String b = ".report";

    // Accepts the report files of a reports folder.
    static final FilenameFilter a = new FilenameFilter()
    {
        public boolean accept(File dir, String name)
        {
            return name.endsWith(b);
        }
    };
}
