package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * Answer of the help request: all articles, the hot ones and the videos.
 */
public class Helps {

    private List<Help> HelpList;
    private List<Help> HotHelpList;
    private List<Help> VideoList;

    public static Helps objectFromData(String str) {
        return new Gson().fromJson(str, Helps.class);
    }

    public List<Help> getHelpList() {
        return HelpList;
    }

    public List<Help> getHotHelpList() {
        return HotHelpList;
    }

    public List<Help> getVideoList() {
        return VideoList;
    }
}
