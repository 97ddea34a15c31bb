package brivario.project.rentalhouse.app.activity;

/**
 * 功能描述：Activity 基类，头部、加载框、错误处理与广播等公用方法见 BaseFragmentActivity
 */
public class BaseActivity extends BaseFragmentActivity {
}
