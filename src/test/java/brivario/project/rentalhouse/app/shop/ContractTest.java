/*
 * Robolectric tests of e-lease drafting, the contract lists, previewing, cancelling and signing,
 * the clause editor, and the hardware order screens, all run against the server held by TestApp.
 * ShopTest.serve puts account data on that server, and Rental.create makes a tenant with a room
 * and a lease. Drafts go through pickCityAndGoOn, which answers the city picker and taps next once
 * the one-second guard has passed. Results are read from started intents, dialogs, toasts and the
 * requests the server recorded.
 */
package brivario.project.rentalhouse.app.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractsActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractActivity;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.bill.Rental;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.LeaseContract;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractDraftActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractItemEditActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractPreviewActivity;
import brivario.project.rentalhouse.app.activity.me.shop.GoodsBuyRecordsActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ProductTradeDetailActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractBuyActivity;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;

import static brivario.project.rentalhouse.app.me.Screens.clickText;
import static brivario.project.rentalhouse.app.me.Screens.dialogView;
import static brivario.project.rentalhouse.app.me.Screens.findText;
import static brivario.project.rentalhouse.app.me.Screens.started;
import static brivario.project.rentalhouse.app.me.Screens.waitStarted;
import static brivario.project.rentalhouse.app.me.Screens.waitToast;
import static brivario.project.rentalhouse.app.me.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-lease drafting needs bought contracts; landlord signing is refused; terms text; hardware orders. */
@RunWith(RobolectricTestRunner.class)
public class ContractTest {

    private TestApp app;

    @Before
    public void setUp() {
        TestApp.dropReceivers();
        app = TestApp.loggedIn();
    }

    /** The draft takes the account's system clause template; with no contracts left it asks to buy first; cancelling closes it, buying opens the shop. */
    @Test
    public void draftAsksToBuyFirst() {
        Activity draft = Robolectric.buildActivity(LeaseContractDraftActivity.class).setup().get();
        // The buy dialog is found through ShadowDialog's latest dialog, and its message is polled,
        // because the contract count loads in the background.
        waitUntil("the buy dialog", 10, () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), "电子合同剩余份数为0，请先购买") != null;
        });
        // The clause template loads separately, so the test also waits for it before tapping the
        // dialog.
        waitUntil("the clause template", 10, () -> ((TextView) draft.findViewById(R.id.tv_custom_item)).length() > 0);
        clickText(dialogView(), "立即购买");
        assertEquals(ElecContractBuyActivity.class.getName(), started(draft).getComponent().getClassName());

        // The first dialog is kept so the next wait passes only when a new dialog has appeared,
        // not when the old one is still showing.
        android.app.Dialog first = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Activity again = Robolectric.buildActivity(LeaseContractDraftActivity.class).setup().get();
        waitUntil("the second buy dialog", 10, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != first
                && findText(dialogView(), "电子合同剩余份数为0，请先购买") != null);
        clickText(dialogView(), "取消");
        // Cancelling the second dialog must close the draft itself, not only the dialog.
        assertTrue(again.isFinishing());
    }

    /** A tenant's draft is filled from the kept tenant, room and lease; saved, it previews at the stand-in and both contract lists show it. */
    @Test
    public void tenantDraftIsSavedAndListed() throws Exception {
        // Three contracts and status 1 mean a certified account with contracts left, so no buy
        // dialog gets in the way of the draft.
        ShopTest.serve(app, "Contract", "{ContractCount:3,Status:1,Type:0,RealName:'王房东',IdentityCode:'110101199001011234'}");
        Rental rental = Rental.create();
        Activity draft = Robolectric.buildActivity(LeaseContractDraftActivity.class,
                new Intent().putExtra("customerId", rental.customer.getId())).setup().get();
        // The draft fills from the tenant in the background. Once the name is shown, the rent and
        // address from the same lease are read directly.
        waitUntil("the tenant's draft", 10, () -> "Tom".equals(((TextView) draft.findViewById(R.id.et_customer_name)).getText().toString()));
        assertEquals("1000.00", ((TextView) draft.findViewById(R.id.et_customer_rent)).getText().toString());
        assertEquals("Road 1", ((TextView) draft.findViewById(R.id.et_address)).getText().toString());
        // A tenant's draft must show and lay out the tenant party's name and code, while the owner
        // fields stay hidden.
        for (int id : new int[]{R.id.et_customer_name, R.id.et_customer_code}) { // the tenant party's fields, not the owner's
            assertTrue(draft.findViewById(id).isShown() && draft.findViewById(id).getHeight() > 0);
        }
        assertFalse(draft.findViewById(R.id.et_owner_name).isShown() || draft.findViewById(R.id.et_owner_code).isShown());
        ((EditText) draft.findViewById(R.id.et_customer_code)).setText("11010519491231002X");
        Intent preview = pickCityAndGoOn(draft);
        String url = ((LeaseContractItem) preview.getSerializableExtra("leaseContractItem")).getViewPDFUrl();
        // The preview intent carries the saved contract, and its PDF address must point at the
        // TestApp server.
        assertTrue(url, url.startsWith(app.server.base()));

        Activity centre = Robolectric.buildActivity(ElecContractActivity.class).setup().get();
        // The centre's list belongs to the fragment in its contractFragment field, so rows are
        // searched in that fragment's view, not in the activity's window.
        View listed = ((androidx.fragment.app.Fragment) Rental.field(centre, "contractFragment")).getView();
        // The controller is kept so the tenant list can be destroyed later, before the cancel.
        org.robolectric.android.controller.ActivityController<LeaseContractsActivity> tenantList = Robolectric.buildActivity(
                LeaseContractsActivity.class, new Intent().putExtra("customerId", rental.customer.getId())).setup();
        Activity tenants = tenantList.get();
        for (Activity screen : new Activity[]{centre, tenants}) {
            // The centre is searched through its fragment's view, the tenant list through its own
            // window.
            View list = screen == centre ? listed : tenants.getWindow().getDecorView();
            RecyclerView rv = list.findViewById(R.id.rv_contracts);
            waitUntil("the contract listed", 10, () -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 1);
            // Gives the list a size, so the first row's view holder exists when it is looked up.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 2000);
            View row = rv.findViewHolderForAdapterPosition(0).itemView;
            assertNotNull(findText(row, "草稿"));
            assertNotNull(findText(row, "接收方 Tom"));
            assertFalse(row.findViewById(R.id.icon_owner).isShown()); // a tenant's contract: no 业主 mark
            View tapped = row.findViewById(R.id.tv_contract_code); // a tap on the number goes to the part under it that listens
            while (tapped != row && !tapped.hasOnClickListeners()) {
                tapped = (View) tapped.getParent();
            }
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(screen).sendBroadcastSync(
                    new Intent("brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA")); // a sync's reload is under way
            tapped.performClick();
            assertEquals(LeaseContractPreviewActivity.class.getName(), started(screen).getComponent().getClassName());
        }
        View history = ((androidx.fragment.app.Fragment) Rental.field(centre, "contractHisFragment")).getView();
        // With no running lease, the history tab's filter row is expected to be hidden.
        waitUntil("历史合同 lists no running lease", 10, () -> history.findViewById(R.id.rv_filters).getVisibility() == View.GONE);

        // while the tenant signs (签署中) ▸ preview ▸ 作废 ▸ confirm: the contract is kept as cancelled
        tenantList.destroy(); // closed: it takes a cancel for the contract it opened, and it opened none
        // The item has the saved contract's id and status 2, so the preview opens it as signing;
        // this is what lets it be cancelled.
        LeaseContractItem signing = LeaseContractItem.objectFromData("{\"LeaseContractId\":" + ((LeaseContractItem)
                preview.getSerializableExtra("leaseContractItem")).getLeaseContractId() + ",\"Status\":2,\"IsOwner\":0,\"TenantId\":\"c1\"}");
        Activity cancel = Robolectric.buildActivity(LeaseContractPreviewActivity.class, new Intent().putExtra("leaseContractItem", signing)).setup().get();
        cancel.findViewById(R.id.tv_cancel).performClick();
        clickText(dialogView(), "确定");
        waitUntil("the cancel kept", 10, cancel::isFinishing); // its answer's broadcast closes the preview
        RecyclerView filters = listed.findViewById(R.id.rv_filters);
        RecyclerView rv = listed.findViewById(R.id.rv_contracts);
        // Filter 1 is 签署中 and filter 3 is 已作废. After the cancel the contract must leave the first
        // filter and appear under the second.
        Rental.item(filters, 1).performClick(); // 签署中
        waitUntil("签署中 lists none", 10, () -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().isEmpty());
        Rental.item(filters, 3).performClick(); // 已作废
        waitUntil("已作废 lists it", 10, () -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 1);
        assertNotNull(findText(Rental.item(rv, 0), "已作废"));
    }

    /** On a phone: a certified person's centre leaves its contract list room; a finger on the first row opens it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void firstContractOpensByFinger() throws Exception {
        ShopTest.serve(app, "Contract", "{ContractCount:3,Status:1,Type:0,RealName:'王房东',IdentityCode:'110101199001011234'}");
        // Saves one lease contract on the server so the centre's list has a row to tap.
        assertEquals("SUCCESS", ElecContractApi.modifyLeaseContract("c1", 0, new LeaseContract(), null, null, 0, "").resultCode);
        Activity centre = Robolectric.buildActivity(ElecContractActivity.class).setup().get();
        RecyclerView card = centre.findViewById(R.id.rv_contracts);
        RecyclerView rv = ((androidx.fragment.app.Fragment) Rental.field(centre, "contractFragment")).getView().findViewById(R.id.rv_contracts);
        // Both lists load on their own, so the wait needs the certified card and exactly one
        // contract.
        waitUntil("the card and the contract", 10, () -> card.getAdapter().getItemCount() == 1
                && ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 1);
        // Lets pending layout work run, so findViewByPosition(0) finds a laid-out row for the tap.
        TestApp.idle(1);
        TestApp.finger(rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_contract_code));
        assertEquals(LeaseContractPreviewActivity.class.getName(), started(centre).getComponent().getClassName());
    }

    /** On a phone, uncertified: a finger on the draft's 实名认证 (right of 未认证) asks to confirm the certification. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void uncertifiedDraftOffersCertificationByFinger() {
        ShopTest.serve(app, "Contract", "{ContractCount:3,Status:0,Type:0}");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO); // TestApp.loggedIn grants the storage
        Activity draft = Robolectric.buildActivity(LeaseContractDraftActivity.class).setup().get();
        waitUntil("未认证 shown", 10, () -> draft.findViewById(R.id.stv_unverified).isShown());
        // The tap goes to the 实名认证 text inside the unverified view, so it lands on that text and
        // not on the 未认证 label beside it.
        TestApp.finger(findText(draft.findViewById(R.id.stv_unverified), "实名认证"));
        waitUntil("the certification asked", 10, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && findText(dialogView(), "确认进行实名认证吗？") != null);
    }

    /** The draft's city picked (北京市 东城区) and its 下一步 tapped: the preview it starts. */
    private static Intent pickCityAndGoOn(Activity draft) {
        Area area = new Area();
        area.setProvince("北京市");
        area.setCity("北京市");
        area.setDistrict("东城区");
        // The city tap must start a picker; receiveResult answers it with the area, as if that
        // area had been chosen.
        draft.findViewById(R.id.stv_city).performClick();
        shadowOf(draft).receiveResult(started(draft), Activity.RESULT_OK, new Intent().putExtra("area", area));
        TestApp.sleep(1050); // the "next" button's one-second double-click guard
        draft.findViewById(R.id.btn_head_right).performClick();
        // Returns the intent the draft starts after next, which is the preview of the saved
        // contract.
        return waitStarted(draft, 10);
    }

    /** An owner's saved draft is in his contract list, and its edit there opens it again and keeps it as his one contract. */
    @Test
    public void ownerDraftIsListedAndEditedInPlace() throws Exception {
        ShopTest.serve(app, "Contract", "{ContractCount:3,Status:1,Type:0,RealName:'王房东',IdentityCode:'110101199001011234'}");
        Owner owner = new Owner();
        owner.setOwnerName("王业主");
        // The owner is added through the API, and the owner id returned in its answer opens the
        // draft for that owner.
        int ownerId = OwnerApi.parseAddOwner(OwnerApi.addOwner(owner, null, new ArrayList<>()).content.toString()).ownerId;
        Activity draft = Robolectric.buildActivity(LeaseContractDraftActivity.class, new Intent().putExtra("ownerId", ownerId)).setup().get();
        waitUntil("the owner's draft", 10, () -> "王业主".equals(((TextView) draft.findViewById(R.id.et_owner_name)).getText().toString()));
        ((EditText) draft.findViewById(R.id.et_owner_code)).setText("11010519491231002X");
        ((EditText) draft.findViewById(R.id.et_address)).setText("Road 9");
        // Only the saving matters here; the preview intent that comes back is not used.
        pickCityAndGoOn(draft);

        Activity contracts = Robolectric.buildActivity(LeaseContractsActivity.class, new Intent().putExtra("ownerId", ownerId)).setup().get();
        RecyclerView rv = contracts.findViewById(R.id.rv_contracts);
        waitUntil("his draft listed", 10, () -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 1);
        // The edit button opens the draft again from the intent the list started, so the reopened
        // draft must show the address saved before.
        Rental.item(rv, 0).findViewById(R.id.tv_edit).performClick();
        Activity again = Robolectric.buildActivity(LeaseContractDraftActivity.class, started(contracts)).setup().get();
        waitUntil("the kept draft", 10, () -> "Road 9".equals(((TextView) again.findViewById(R.id.et_address)).getText().toString()));
        // Waits out the same one-second guard as pickCityAndGoOn before saving again.
        TestApp.sleep(1050);
        again.findViewById(R.id.btn_head_right).performClick();
        // Waiting for the started preview means the second save has finished before the list is
        // built again.
        waitStarted(again, 10);
        RecyclerView relisted = Robolectric.buildActivity(LeaseContractsActivity.class, new Intent().putExtra("ownerId", ownerId))
                .setup().get().findViewById(R.id.rv_contracts);
        // Exactly one contract after the second save shows the edit updated the saved draft and
        // did not add another.
        waitUntil("his one contract", 10, () -> ((BaseQuickAdapter<?, ?>) relisted.getAdapter()).getData().size() == 1);
    }

    /** Asking to sign as landlord is refused by the server: the refusal shows and no signing page opens. */
    @Test
    public void landlordSigningIsRefused() {
        // Status 2 with LandLordSign set asks the preview to sign as landlord for contract 77.
        LeaseContractItem item = LeaseContractItem.objectFromData("{\"LeaseContractId\":77,\"Status\":2,\"IsOwner\":0,"
                + "\"TenantId\":\"c1\",\"LandLordSign\":true,\"ViewPDFUrl\":\"http://127.0.0.1/pdf/77\"}");
        Intent intent = new Intent();
        intent.putExtra("leaseContractItem", item);
        Activity preview = Robolectric.buildActivity(LeaseContractPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.tv_sign).performClick();
        waitToast("暂不支持该服务", 10);
        assertTrue(preview.isFinishing());
        // After the refusal, no next started activity may be recorded on the preview.
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertEquals(77, app.server.lastRequest("Contract/ExtSign").get("LeaseContractId").getAsInt());
    }

    /** The lease's "other terms" text is saved and handed back. */
    @Test
    public void otherTermsAreSaved() {
        // usage 1 with an empty customItemStr opens the editor with no text, so the typed text is
        // all that is saved.
        Intent intent = new Intent().putExtra("usage", "1").putExtra("customItemStr", "");
        Activity edit = Robolectric.buildActivity(LeaseContractItemEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_custom_item)).setText("押金不计利息。");
        edit.findViewById(R.id.btn_head_right).performClick();
        waitToast("保存成功", 10);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The text is handed back through the result intent, under the same extra name it came in
        // with.
        assertEquals("押金不计利息。", shadowOf(edit).getResultIntent().getStringExtra("customItemStr"));
    }

    /** The order list that the server refuses shows the server's message and leaves no progress dialog up. */
    @Test
    public void refusedOrderListSaysWhy() {
        // answerOnce refuses only the next request to that path, and it answers with the given
        // message.
        app.server.answerOnce("product/getproducttrades", brivario.project.rentalhouse.app.me.Screens.refusal("购买记录暂不可用"));
        Robolectric.buildActivity(GoodsBuyRecordsActivity.class).setup();
        waitToast("购买记录暂不可用", 10);
        // A progress dialog is expected to have been shown; it must no longer be showing once the
        // refusal has arrived.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** A hardware order opens its detail, which closes when the server refuses the trade. */
    @Test
    public void hardwareOrderDetailIsRefused() {
        // The server lists one trade with id 9, and the detail intent must carry that id.
        ShopTest.serve(app, "ProductTrades", "[{ProductTradeId:9,ProductName:'蓝牙打印机'}]");
        Activity records = Robolectric.buildActivity(GoodsBuyRecordsActivity.class).setup().get();
        RecyclerView rv = records.findViewById(R.id.rv_records);
        waitUntil("the order", 10, () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        // The list is laid out so the first row's view holder exists before it is tapped.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detailIntent = started(records);
        assertEquals(ProductTradeDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals(9, detailIntent.getIntExtra("productTradeId", 0));
        Activity detail = Robolectric.buildActivity(ProductTradeDetailActivity.class, detailIntent).setup().get();
        // The detail asks the server for the trade and, when that request is refused, closes
        // itself; the recorded request shows the call was made.
        waitUntil("the refused trade", 10, detail::isFinishing);
        assertNotNull(app.server.lastRequest("Product/GetProductTrade"));
    }
}
