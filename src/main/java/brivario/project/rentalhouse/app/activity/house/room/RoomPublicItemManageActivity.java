/*
 * Lets the user edit the saved list of custom room items. The items are read from the local store
 * on a background thread and shown as editable rows, and the edited rows are then sent to the
 * server and, on success, written to the local store. Worker threads post results to the
 * main-thread handler: code 4 for the load and code 2 for the save, each with a response whose
 * result code selects success or error handling. A row's delete icon slides it left to show a
 * delete button. The fields sideLayout and sideTextViwe point at the one row currently open, and
 * the two animation flags block a closing slide while a slide is running.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RoomPublicItemApi;
import brivario.project.rentalhouse.app.dao.RoomPublicItemDao;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class RoomPublicItemManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds one inflated row per item. getItemsFromLayout reads its children back in screen order,
     * so the order on screen is the order that is saved.
     */
    LinearLayout ll_content;

    /**
     * Created with no Looper argument, so it runs on the thread that built the activity, and the
     * worker threads' results are applied to the UI here. The progress dialog is closed first for
     * both message codes.
     */
    Handler handler = new Handler( )
    {
        @Override
        public void handleMessage ( Message msg )
        {
            closeProcessDialog( );
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            switch ( msg.what )
            {
                // Save result. On success the activity returns RESULT_OK, and the selection screen
                // then reloads its custom list from the local store. On failure the screen stays
                // open with the rows unchanged.
                case 2:
                    if ( "SUCCESS".equals( response.resultCode ) )
                    {
                        setResult( RESULT_OK );
                        finish( );
                    }
                    else
                    {
                        handleError( response );
                    }
                    break;
                // Load result. loadList always builds this response as "SUCCESS" itself, so in
                // practice this branch only adds rows from the list field filled by the worker.
                case 4:
                    if ( "SUCCESS".equals( response.resultCode ) )
                    {
                        if ( list != null )
                        {
                            for ( RoomPublicItem item : list )
                            {
                                addRowItem( item );
                            }
                        }
                    }
                    else
                    {
                        handleError( response );
                    }
                    break;
            }
        }
    };

    /**
     * Written by the loading thread before it posts message 4 and read by the handler after the
     * message arrives. It stays null if the store returns nothing, in which case no rows are
     * added.
     */
    List<RoomPublicItem> list;

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_house_room_pub_itme_manage );
        initHead( );
        initView( );
    }

    @Override
    public void initHead ( )
    {
        super.initHead( );
        tv_head_left.setText( R.string.text_me_set );
        btn_head_right.setText( R.string.head_title_save );
        tv_head_middle.setText( R.string.text_custom_item );
        ll_head_left.setOnClickListener( this );
        btn_head_right.setOnClickListener( this );
    }

    private void initView ( )
    {
        ll_content = findViewById( R.id.ll_content );
        // A touch anywhere on the scroll view while a row is shifted (its x is not 0) closes that
        // row and consumes the event. Otherwise it returns false so normal scrolling and focus
        // still work.
        findViewById( R.id.sl_content ).setOnTouchListener( new View.OnTouchListener( )
        {
            @Override
            public boolean onTouch ( View v, MotionEvent event )
            {
                if ( null != sideLayout && 0 != sideLayout.getX( ) )
                {
                    resetSideDel( );
                    return true;
                }
                return false;
            }
        } );
        loadList( );
    }

    @Override
    public void onClick ( View view )
    {
        if ( view == ll_head_left )
        {
            this.finish( );
        }
        else if ( view == btn_head_right )
        {
            update( );
        }
    }

    void loadList ( )
    {
        new Thread( new Runnable( )
        {
            @Override
            public void run ( )
            {
                list = RoomPublicItemDao.getList( );
                Message msg = handler.obtainMessage( 4 );
                AppApi.AppApiResponse response = new AppApi.AppApiResponse( "SUCCESS", null );
                msg.obj = response;
                handler.sendMessage( msg );
            }
        } ).start( );
    }

    /**
     * A null result from getItemsFromLayout means a blank name was found and the user has already
     * been told, so nothing is sent. The server is updated first, and the local store is written
     * only if the server reports "SUCCESS". A local failure turns the code into "DbException", so
     * the handler reports an error instead of finishing.
     */
    void update ( )
    {
        // Shadows the field list with a fresh snapshot built from the rows, which the worker
        // thread then uses.
        List<RoomPublicItem> list = getItemsFromLayout( );
        if ( list == null )
        {
            return;
        }
        showProcessDialog( null );
        new Thread( new Runnable( )
        {
            @Override
            public void run ( )
            {
                AppApi.AppApiResponse response = RoomPublicItemApi.updateItem( list );
                if ( "SUCCESS".equals( response.resultCode ) )
                {
                    if ( !RoomPublicItemDao.update( list ) )
                    {
                        response.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage( 2 );
                msg.obj = response;
                handler.sendMessage( msg );
            }
        } ).start( );
    }


    /**
     * isshowdelanim is true while a row slides open, and ishideanim is true while it slides
     * closed. resetSideDel checks both flags.
     */
    boolean isshowdelanim = false;
    boolean ishideanim = false;
    LinearLayout sideLayout = null;
    TextView sideTextViwe = null;

    /**
     * Slides the open row back right by the delete button's width. It returns at once while either
     * slide is running, so repeated taps during the 400 ms slide are ignored. TranslateAnimation
     * moves only the drawing, so when the slide ends layout() moves the real bounds. Example: with
     * a 120 px button and a 600 px row, the row goes from -120..480 back to 0..600, and the button
     * goes from 480..600 to 600..720, off screen.
     */
    void resetSideDel ( )
    {
        if ( isshowdelanim || ishideanim )
        {
            return;
        }
        ishideanim = true;
        TranslateAnimation animation = new TranslateAnimation( 0, sideTextViwe.getWidth( ), 0, 0 );
        animation.setDuration( 400 );
        sideLayout.startAnimation( animation );
        sideTextViwe.startAnimation( animation );
        animation.setAnimationListener( new Animation.AnimationListener( )
        {
            @Override
            public void onAnimationStart ( Animation animation )
            {
            }

            @Override
            public void onAnimationEnd ( Animation animation )
            {
                // The row's delete button can clear sideLayout and sideTextViwe while this slide
                // runs. In that case only the flag is reset.
                if ( null == sideLayout )
                {
                    ishideanim = false;
                    return;
                }
                sideLayout.clearAnimation( );
                sideLayout.layout( 0, 0, sideLayout.getWidth( ), sideLayout.getHeight( ) );
                sideTextViwe.clearAnimation( );
                sideTextViwe.layout( sideLayout.getWidth( ), 0, sideLayout.getWidth( ) + sideTextViwe.getWidth( ), sideTextViwe.getHeight( ) );
                // With both fields null, no row counts as open, so the next icon tap opens a row
                // instead of closing one.
                sideLayout = null;
                sideTextViwe = null;
                ishideanim = false;
            }

            @Override
            public void onAnimationRepeat ( Animation animation )
            {
            }
        } );
    }

    /**
     * Inflates one editable row for the item and appends it to ll_content. A null item adds
     * nothing.
     */
    void addRowItem ( final RoomPublicItem item )
    {
        if ( item == null )
        {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from( this );
        View convertView = inflater.inflate( R.layout.item_house_room_public_item1, null );
        ImageView iv_delete = convertView.findViewById( R.id.iv_item_delete );
        TextView tvRelay = convertView.findViewById( R.id.tv_delete_releay );
        EditText et_name = convertView.findViewById( R.id.et_name );
        // 点击删除图标时，行内容左滑露出删除按钮
        iv_delete.setOnClickListener( new View.OnClickListener( )
        {
            @Override
            public void onClick ( View view )
            {
                // If any row is already open, including this one, the tap only closes it. This
                // keeps at most one row open at a time.
                if ( sideLayout != null )
                {
                    resetSideDel( );
                    return;
                }
                isshowdelanim = true;
                // The icon's parent is the sliding front part of the row. Its parent, the row
                // root, holds the delete text view.
                sideLayout = (LinearLayout) view.getParent( );
                sideTextViwe = (TextView) ( (LinearLayout) ( sideLayout.getParent( ) ) ).findViewById( R.id.tv_delete_releay );
                TranslateAnimation animation = new TranslateAnimation( 0, -sideTextViwe.getWidth( ), 0, 0 );
                animation.setDuration( 400 );
                // Final copies are taken because the fields may be cleared by resetSideDel or a
                // delete before this slide ends.
                final LinearLayout frontLayout = sideLayout;
                final TextView textDelete = sideTextViwe;
                final int deleteW = sideTextViwe.getWidth( );
                animation.setAnimationListener( new Animation.AnimationListener( )
                {
                    @Override
                    public void onAnimationStart ( Animation animation )
                    {
                    }

                    @Override
                    public void onAnimationEnd ( Animation animation )
                    {
                        frontLayout.clearAnimation( );
                        // The real bounds are fixed after the slide. Example: a 600 px row with a
                        // 120 px button puts the row at -120..480 and the button at 480..600.
                        frontLayout.layout( -deleteW, 0, frontLayout.getWidth( ) - deleteW, frontLayout.getHeight( ) );
                        textDelete.clearAnimation( );
                        textDelete.layout( frontLayout.getWidth( ) - deleteW, 0, frontLayout.getWidth( ), textDelete.getHeight( ) );
                        isshowdelanim = false;
                    }

                    @Override
                    public void onAnimationRepeat ( Animation animation )
                    {

                    }
                } );
                frontLayout.startAnimation( animation );
                textDelete.startAnimation( animation );
            }
        } );
        tvRelay.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick(View view) {
                // The button's grandparent is the row root, which is the direct child of
                // ll_content. The open-row fields are cleared first because that row is going
                // away. The removal only affects the screen; the stores change when Save calls
                // update.
                LinearLayout layout = (LinearLayout) view.getParent( ).getParent( );
                sideLayout = null;
                sideTextViwe = null;
                ll_content.removeView( layout );
            }
        } );
        et_name.setText( item.getItemName( ) );
        ll_content.addView( convertView );
    }

    /**
     * Builds new items holding only the trimmed names, in row order. It stops at the first blank
     * name, shows a toast, focuses that field and returns null. With no rows it returns an empty
     * list, which update still sends.
     */
    List<RoomPublicItem> getItemsFromLayout ( )
    {
        int count = ll_content.getChildCount( );
        Set<String> set = new HashSet( );
        List<RoomPublicItem> list = new ArrayList<>( );
        for ( int i = 0; i < count; i++ )
        {
            LinearLayout layout = (LinearLayout) ll_content.getChildAt( i );
            EditText et_name = layout.findViewById( R.id.et_name );
            RoomPublicItem item = new RoomPublicItem( );
            item.setItemName( et_name.getText( ).toString( ).trim( ) );
            list.add( item );
            if ( StringUtils.isEmpty( item.getItemName( ).trim( ) ) )
            {
                Toast.makeText( RoomPublicItemManageActivity.this, getString( R.string.text_custom_item_name_not_null_hint ), Toast.LENGTH_SHORT ).show( );
                et_name.requestFocus( );
                return null;
            }
            set.add( item.getItemName( ) );
        }
        return list;
    }


}
