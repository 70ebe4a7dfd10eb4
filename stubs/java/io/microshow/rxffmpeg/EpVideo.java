// Stand-in for the rxffmpeg video editor library (io.microshow.rxffmpeg): one input file of an
// editor job, with the FFmpeg video filters to run on it.
package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {
    final String path;
    final List<String> filters = new ArrayList<>();

    public EpVideo(String path) {
        this.path = path;
    }

    /** filter: an FFmpeg filter such as "curves=vintage". */
    public void addFilter(String filter) {
        filters.add(filter.trim());
    }
}
