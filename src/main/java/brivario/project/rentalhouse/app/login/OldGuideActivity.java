package brivario.project.rentalhouse.app.login;

/**
 * Guide pages introducing the app as a whole, shown to users updating from an old version. Works
 * like NewGuideActivity, with its own pages.
 */
public class OldGuideActivity extends NewGuideActivity {

    @Override
    protected String[][] pages() {
        return new String[][]{
                {"房产房间轻松管理", "多套房产、房间、租客集中管理"},
                {"收租记账更省心", "自动生成账单，到账一键确认"},
                {"数据云端同步", "多台手机同时使用，数据不丢失"}};
    }
}
