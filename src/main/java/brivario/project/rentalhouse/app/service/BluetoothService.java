/*
 * Connects the batch bill print screen to a Bluetooth printer and sends it text to print. The
 * constructor registers a broadcast receiver and binds the device list to the ListView.
 * initBondDevices then either connects to the first bonded device or starts a discovery whose
 * results fill the same list. Connecting runs on a worker thread that posts message 13 to the
 * handler, which closes the progress dialog and updates the highlighted address. The socket and
 * its output stream are static, so every instance shares one printer link, which send writes to
 * once isConnection is true.
 */
package brivario.project.rentalhouse.app.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import brivario.project.rentalhouse.app.activity.quick.BillBatchPrintActivity;
import brivario.project.rentalhouse.app.adapter.BatchBlueToothAdapter;

public class BluetoothService implements AdapterView.OnItemClickListener {

	/*
	 * 功能：提供连接蓝牙打印机、断开蓝牙连接、打印的操作
	 */
	// uuid 是一个确定的值，确保手机与蓝牙的通信线路的建立
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // 定义输出流，用来发送字节流
    private static OutputStream outputStream;
    // 定义蓝牙Socket，用于数据传输
    private static BluetoothSocket bluetoothSocket;
	// 表示对蓝牙硬件的支持
	private BluetoothAdapter bluetoothAdapter = null;
	// 保存所有已经绑定的设备
	private ArrayList<BluetoothDevice> bondDevices = null;
	// 当前准备连接的设备或者是已经连接的设备
	private BluetoothDevice device = null;
	// 表示是否已经连接到某个打印机
	private boolean isConnection = false;
	// 保存当前正在连接或者是已经连接的设备的地址
	private String curAddress;

	/**
	 * Enabled and disabled by the receiver as the adapter turns on or off.
	 */
	private ListView bondDevicesListView = null;

	/*
	 * 打印机指令表，send() 中按下标选用
	 * 1B 4D 是字体协议
	 */
	public static final byte[][] byteCommands = {
		{0x1b, 0x40},//复位打印机
		{0x1b, 0x4d, 0x00},//标准ASCII字体
		{0x1b, 0x4d, 0x01},//压缩ASCII字体
		{0x1d, 0x21, 0x00},//字体不放大
		{0x1d, 0x21, 0x01},//高度加倍
		{0x1b, 0x45, 0x00},//取消加粗模式
		{0x1b, 0x45, 0x01},//选择加粗模式
		{0x1b, 0x7b, 0x00},//取消倒置打印
		{0x1b, 0x7b, 0x01},//选择倒置打印
		{0x1d, 0x42, 0x00},//取消黑白反显
		{0x1d, 0x42, 0x01},//选择黑白反显
		{0x1b, 0x56, 0x00},//取消顺时针旋转90°
		{0x1b, 0x56, 0x01},//选择顺时针旋转90°
	};
	
	private BatchBlueToothAdapter adapter = null;
	private BillBatchPrintActivity activity = null;
	private Context context = null;
	
	
	/**
	 * Built with no Looper argument, so it handles messages on the thread that constructed the
	 * service. Both worker threads post their connect() result to it as msg.obj.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			activity.closeProcessDialog();
			// 13 is the code both worker threads pass to obtainMessage.
			if(msg.what == 13){
				boolean isSuccess = (Boolean)msg.obj;
				if(isSuccess){
					Toast.makeText(context, device.getName()+"连接成功！", Toast.LENGTH_SHORT).show();
				}else{
					// Clearing the address removes the highlight that onItemClick set before
					// connecting.
					curAddress = "";
					Toast.makeText(context, "连接失败,请检查您的蓝牙设备！", Toast.LENGTH_SHORT).show();
				}
				adapter.changeAddress(curAddress);
				adapter.notifyDataSetChanged();
			}
		};
	};
	
	// 初始化函数，获取BillBatchPrintActivity的上下文，成员进行初始化
	public BluetoothService(Activity activity, Context context, 
			ListView bondDevicesListView){
		// The cast fails unless the caller passes a BillBatchPrintActivity.
		this.activity = (BillBatchPrintActivity)activity;
		this.context = context;
		// 获取默认蓝牙适配器
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		bondDevices = new ArrayList<BluetoothDevice>();
		this.bondDevicesListView = bondDevicesListView;
		// The receiver field is initialised before this body runs, so it is non-null when
		// registered here.
		initIntentFilter();
		// curAddress is still null here, so no row starts highlighted.
		adapter = new BatchBlueToothAdapter(context, bondDevices, curAddress);
		this.bondDevicesListView.setAdapter(adapter);
		this.bondDevicesListView.setOnItemClickListener(this);
	}
	
	/**
	 * Call after construction. If bonded devices exist, the first one in the set's iteration order
	 * is chosen and connected. Otherwise discovery starts, and ACTION_FOUND broadcasts fill
	 * bondDevices instead.
	 */
	public void initBondDevices(){
		Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
		if(bondedDevices.size()>0){
			for(final BluetoothDevice device : bondedDevices){
				bondDevices.add(device);
			}
			device = bondDevices.get(0);
			curAddress = device.getAddress();
			activity.showProcessDialog("蓝牙设备搜索中...");
	    	
	    	// connect() blocks on the socket, so it runs off the calling thread. The handler
	    	// receives the result.
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
					Message msg = handler.obtainMessage(13);
	    			boolean isSuccess = connect();
	    			msg.obj = isSuccess;
	    			handler.sendMessage(msg);
				}
			}).start();
		}else{
    		searchDevices();
    	}
	}
	
	private void initIntentFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(receiver, filter);
	}

	// 通过Intent请求用户打开蓝牙
	public void openBluetooth(Activity activity){
		Intent openIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		activity.startActivityForResult(openIntent, 1);
	}

	// 关闭蓝牙
	public void closeBluetooth(){
		bluetoothAdapter.disable();
	}

	// 判断蓝牙是否已经打开, 
	// 有两种情况一种情况是系统的状态栏默认这是打开的
	// 另一种情况则是由应用软件去打开的, 所以需要判断
	public boolean isOpen(){
		return bluetoothAdapter.isEnabled();
	}

	// 搜索设备
	public void searchDevices(){
		bluetoothAdapter.startDiscovery();
	}

	/**
	 * contains() keeps a device found twice during discovery from being listed twice.
	 */
	public void addBandDevices(BluetoothDevice device){
		System.out.println("已绑定设备名称：" + device.getName());
		if (!bondDevices.contains(device)) {
			bondDevices.add(device);
		}	
	}
	
	// 获取当前设备的名字
	public String getDeviceName(){
		return device.getName();
	}

	// 发送指定内容给蓝牙设备
	public void send(String msg, int index){
		if (isConnection) {
			System.out.println("开始打印！！");
			try {
				// 发送数据
				// 将字符串转换成指定编码的字节数组
				byte[] bs = msg.getBytes("gbk");
				// 发送指令
				outputStream.write(byteCommands[0]);
				// 附加样式指令
				if (index > 0) {
					outputStream.write(byteCommands[index]);
				}
				// 打印正文
				outputStream.write(bs, 0, bs.length);
				// 清除缓冲
				outputStream.flush();
				
			} catch (IOException e) {
				// runOnUiThread shows the toast on the UI thread whatever thread called send.
				activity.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		                Toast.makeText(context, "发送失败！", Toast.LENGTH_SHORT).show();
		            }
		        });
			}
		}else{
			activity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                Toast.makeText(context, "设备未连接，请重新连接！", Toast.LENGTH_SHORT).show();
	            }
	        });
		}
	}

	/**
	 * Returns true only when a new connection is made. If already connected it returns false
	 * without touching the socket. On any failure the socket is closed, isConnection stays false
	 * and false is returned.
	 */
	public boolean connect(){
		if (!isConnection) {
			try {
				// device must be set first, by initBondDevices or onItemClick.
				bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
				bluetoothSocket.connect();
				outputStream = bluetoothSocket.getOutputStream();
				isConnection = true;
				
				// Discovery is cancelled only after the link is up.
				if (bluetoothAdapter.isDiscovering()) {
					bluetoothAdapter.cancelDiscovery();
				}
				return true;
			} catch (Exception e) {
				try {
					if (bluetoothSocket != null) {
						bluetoothSocket.close();
					}
				} catch (IOException closeException) {
					closeException.printStackTrace();
				}
				return false;
			}
		}
		return false;
	}
	
	public boolean getIsConnection(){
		return isConnection;
	}

	/**
	 * Closes the shared socket and stream and also unregisters the receiver. A caller that keeps
	 * using the service must register it again, as onItemClick does.
	 */
	public void disconnect(){	
		try {
			if(bluetoothSocket != null){
				bluetoothSocket.close();
			}
			if(outputStream != null )
				outputStream.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
		unregisterReceiver();
	}
	
	/*
	 * 注销广播接收者
	 */
	private void unregisterReceiver(){
		if(receiver != null){
			context.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		device = bondDevices.get(position);
		// Tapping the device already connected or being connected does nothing.
		if(device.getAddress().equals(curAddress)){
			return;
		}
		device = bluetoothAdapter.getRemoteDevice(device.getAddress());
		// disconnect unregisters the receiver, so it is registered again here.
		if(isConnection){
			disconnect();
			isConnection = false;
			initIntentFilter();
		}
		// The address is set before the connect attempt so the list highlights it at once. The
		// handler clears it if the attempt fails.
		curAddress = device.getAddress();
		this.adapter.changeAddress(curAddress);
		activity.showProcessDialog("蓝牙设备连接中...");
    	
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = handler.obtainMessage(13);
    			boolean isSuccess = connect();
    			msg.obj = isSuccess;
    			handler.sendMessage(msg);
			}
		}).start();
	}
	
	
	// 监听蓝牙设备的变化
	private BroadcastReceiver receiver = new BroadcastReceiver(){
        
        ProgressDialog progressDialog = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            //找到的设备
            if(BluetoothDevice.ACTION_FOUND.equals(action)){
                BluetoothDevice device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                addBandDevices(device);
            }else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
            	activity.showProcessDialog("蓝牙设备搜索中...");
            }else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
            	Toast.makeText(context, "设备搜索完毕！", Toast.LENGTH_SHORT).show();
            	activity.closeProcessDialog();
            	// Refreshes the list only once discovery ends, so found devices appear together.
            	adapter.notifyDataSetChanged();
            }
            
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON){
                	bondDevicesListView.setEnabled(true);
                }else if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF){
                	bondDevicesListView.setEnabled(false);
                }
            }
        }
    };

}
