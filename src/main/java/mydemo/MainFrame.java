/*
 * Runs a Swing phone demo that drives one or two phone-box devices through the PhonicNative calls
 * and receives their callbacks as a PhonicHandler. The constructor lays out line, hook, dial and
 * message controls at fixed positions, then opens the device layer, which later reports plug-in
 * events that fill the two handle fields. Each button picks the handle for the selected line and
 * calls the matching native function, and a hook-off starts recording to a timestamped WAV file
 * that hook-on stops. The shared fields (handles, product ID, hook state) are written by event
 * callbacks and read by button handlers.
 */
package mydemo;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import galsaro.PhonicHandler;
import galsaro.PhonicNative;

public class MainFrame extends JFrame implements
		PhonicHandler {
	private JButton btnHookOff = new JButton("摘机");
	private JButton btnHookOn = new JButton("挂机");
	private JButton btnCall = new JButton("拨号");
	private JButton btnSendMsg = new JButton("发送短信");
	
	private JTextField txtNumb = new JTextField();
	private JComboBox cbxLine = new JComboBox();
	
	private JTextField txtShortMsgNumber=new JTextField();
	private JTextField txtShortMsg=new JTextField();
	
	
	private int uBoxHndOne = 0;
	private int uBoxHndTwo = 0;
	/**
	 * Product ID read from the first plugged-in device; the value 8 switches dialing, SMS and hook
	 * events onto their separate paths.
	 */
	private int uBoxId = 0;
	/**
	 * Tracks whether this program has taken the selected line off hook, so Dial knows whether it
	 * must hook off first.
	 */
	private boolean bHookOff = false;
	
	/**
	 * Folder for recordings; keeps the default if reading the working directory throws.
	 */
	private String strDir= "C:\\";
	
	MainFrame() {

		try{
		// An empty relative path resolves against the working directory, so recordings land where
		// the program was started.
		File directory = new File(""); 
		strDir=directory.getAbsolutePath();
		System.out.println(strDir);
		} catch (Exception e) {
		}
		
		cbxLine.setBounds(20, 20, 160, 20);
		cbxLine.addItem("线路1");
		cbxLine.addItem("线路2");
		cbxLine.setSelectedItem("线路1");

		btnHookOff.setBounds(20, 60, 60, 20);
		btnHookOff.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Index 0 selects the first handle and any other index the second; every handler
				// below repeats this choice.
				int uBoxHnd = (cbxLine.getSelectedIndex()==0)?uBoxHndOne:uBoxHndTwo;
				int nResult = PhonicNative.ubox_soft_hook_off(uBoxHnd);
				System.out.println(nResult);
				// Only a 0 result counts as success; the line selector is locked so hook-on and
				// recording act on the same handle.
				if(0==nResult){
					bHookOff=true;
					cbxLine.setEnabled(false);
					btnHookOff.setEnabled(false);
					btnHookOn.setEnabled(true);
					btnCall.setEnabled(true);
					txtNumb.setEnabled(true);
					
					Date nowDate=new Date();
					DateFormat dfDate=new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
					// The name comes from the current time, e.g. 2 seconds past 14:05 on 3 March
					// 2024 gives strDir\2024_03_03_14_05_02.wav; two hook-offs in the same second
					// produce the same name.
					String strPath=strDir+"\\"+dfDate.format(nowDate)+".wav";
					
					System.out.println(strPath);
					PhonicNative.ubox_record_file(uBoxHnd, strPath, SLIC_REC_);
				}
			}
		});
		
		btnHookOn.setEnabled(false);
		btnHookOn.setBounds(120, 60, 60, 20);
		btnHookOn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int uBoxHnd = (cbxLine.getSelectedIndex()==0)?uBoxHndOne:uBoxHndTwo;
				int nResult = PhonicNative.ubox_soft_hook_on(uBoxHnd);
				System.out.println(nResult);
				if(0==nResult){
					bHookOff=false;
					cbxLine.setEnabled(true);
					btnHookOff.setEnabled(true);
					btnHookOn.setEnabled(false);
					btnCall.setEnabled(true);
					txtNumb.setEnabled(true);
					
					// Stops the recording that the hook-off started on this handle.
					PhonicNative.ubox_stop_record(uBoxHnd);
				}
			}
		});

		btnCall.setBounds(120, 100, 60, 20);
		btnCall.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Product ID 8 places the call with ubox_makecall in one step and skips both the
				// hook-off and the DTMF dialing used by the other branch.
				if(uBoxId==8){
					if(txtNumb.getText().length()>0){
						cbxLine.setEnabled(false);
						btnHookOff.setEnabled(false);
						btnHookOn.setEnabled(true);
						btnCall.setEnabled(true);
						txtNumb.setEnabled(true);
						int uBoxHnd = (cbxLine.getSelectedIndex()==0)?uBoxHndOne:uBoxHndTwo;
						int nResult = PhonicNative.ubox_makecall(uBoxHnd, txtNumb.getText());
						System.out.println(nResult);
					}
				
				}else{
					// Other devices are taken off hook first when needed, with the same recording
					// start as the hook-off button.
					if (!bHookOff) {
						int uBoxHnd = (cbxLine.getSelectedIndex()==0)?uBoxHndOne:uBoxHndTwo;
						int nResult = PhonicNative.ubox_soft_hook_off(uBoxHnd);
						System.out.println(nResult);
						if(0==nResult){
							bHookOff=true;
							cbxLine.setEnabled(false);
							btnHookOff.setEnabled(false);
							btnHookOn.setEnabled(true);
							btnCall.setEnabled(true);
							txtNumb.setEnabled(true);
							
							Date nowDate=new Date();
							DateFormat dfDate=new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
							String strPath=strDir+"\\"+dfDate.format(nowDate)+".wav";
							
							System.out.println(strPath);
							PhonicNative.ubox_record_file(uBoxHnd, strPath, SLIC_REC_);
						}
						
						try {
							// Waits half a second between hook-off and sending digits. This runs
							// on the event thread, so the window does not respond during the wait.
							Thread.sleep(500);
						} catch (Exception ee) {
							ee.printStackTrace();
						}
					}
					
					// The digits go out as DTMF tones; Dial and the number field stay disabled
					// until the next successful hook-on enables them again.
					if(txtNumb.getText().length()>0){
						btnCall.setEnabled(false);
						txtNumb.setEnabled(false);
						
						int uBoxHnd = (cbxLine.getSelectedIndex()==0)?uBoxHndOne:uBoxHndTwo;
						int nResult = PhonicNative.ubox_send_dtmf(uBoxHnd, txtNumb.getText());
						System.out.println(nResult);
					}
				}

			}
		});
		// Dial stays disabled until a hook-off succeeds or a registration event with status 1
		// enables it.
		btnCall.setEnabled(false);
		
		// SMS is enabled only by the registration event with status 1.
		btnSendMsg.setEnabled(false);

		txtNumb.setBounds(20, 100, 80, 20);
		txtNumb.setText("910000");
		
		txtShortMsgNumber.setBounds(20, 140, 80, 20);
		txtShortMsgNumber.setText("8613800000000");
		txtShortMsg.setBounds(120, 140, 200, 20);
		txtShortMsg.setText("");
		
		btnSendMsg.setBounds(340, 140, 120, 20);
		btnSendMsg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sends only for product ID 8 when both the recipient number and the text are
				// non-empty; an empty field makes the click do nothing.
				if(uBoxId==8 &&txtShortMsgNumber.getText().length()>0 &&txtShortMsg.getText().length()>0){
					int uBoxHnd = (cbxLine.getSelectedIndex()==0)?uBoxHndOne:uBoxHndTwo;
					// encode 8: UCS2, the GSM data coding that carries Chinese text
					int nResult = PhonicNative.ubox_send_gsm_msg(uBoxHnd, 1, txtShortMsgNumber.getText(), txtShortMsg.getText(), 8);
					System.out.println(nResult);
				}
			}
		});
		
		
		
		add(cbxLine);
		add(btnHookOff);
		add(btnHookOn);
		add(btnCall);
		add(txtNumb);
		add(txtShortMsgNumber);
		add(txtShortMsg);
		add(btnSendMsg);
		// Opened last, after every control exists, because device callbacks can enable buttons as
		// soon as events start.
		openUBox();
	}

	public boolean openUBox() {
		PhonicNative.ubox_open_logfile(0l);
		// Passes this frame as the callback target; only a return of 0 is treated as success.
		int nOpen = PhonicNative.ubox_open(this, WORK_MODE_RECORD);
		System.out.println("ubox_open=" + nOpen);
		if (nOpen == 0) {
			return true;
		}
		return false;
	}

	public boolean closeUBox() {

		// Clearing both handles means the next plug-in event fills the first slot again.
		uBoxHndOne = 0;
		uBoxHndTwo = 0;
		PhonicNative.ubox_close();
		return true;
	}

	
	
	
	@Override
	public void event(int uboxHnd, int eventID, int param1, int param2, int param3,int param4) {
		switch (eventID) {
		case UBOX_EVENT_DEVICE_PLUG_IN:
			if(0==uBoxHndOne){
				uBoxHndOne=uboxHnd;
				uBoxId=PhonicNative.ubox_get_product_ID(uboxHnd);
				
				System.out.println(PhonicNative.ubox_get_device_versionnum(uboxHnd));
				System.out.println(PhonicNative.ubox_get_product_name(uboxHnd));
				
				if(uBoxId==8){
					// Product ID 8 devices get their work mode set right after being detected.
					PhonicNative.ubox_set_gsm_work_mode(uboxHnd,1,0);
				}
			}else if(0==uBoxHndTwo){
				uBoxHndTwo=uboxHnd;
			}else{
				uBoxHndOne=uboxHnd;
				uBoxHndTwo=0;
			}
			
			System.out.println("收到设备插入事件:" + uboxHnd);
			break;
		case UBOX_EVENT_DEVICE_PLUG_OUT:
			System.out.println("收到设备拔出事件:" + uboxHnd);
			break;
		case UBOX_EVENT_ALARM:
			System.out.println("收到设备工作警告事件：" + uboxHnd);
			break;
		case UBOX_EVENT_LINE_RINGING:
			System.out.println("收到设备检测线路振铃开始事件:" + uboxHnd);
			break;
		case UBOX_EVENT_LINE_HOOK_OFF:
			// For product ID 8, param1 tells the source: 0 is the phone set, 2 the headset, 6 the
			// module, and only 6 links the earphone to the module.
			if(uBoxId==8){
				// GSM 模块
				if(param1==0){
					System.out.println("收到电话机摘机:" + uboxHnd);
				}else if(param1==2){
					System.out.println("收到耳麦摘机:" + uboxHnd);
				}else if(param1==6){
					System.out.println("收到GSM模块摘机:" + uboxHnd);
					PhonicNative.ubox_set_talk_link(uboxHnd,EARPHONE_TO_GSM,1);
				}
			} else {
				System.out.println("收到设备摘机事件:" + uboxHnd);
			}
			break;
		case UBOX_EVENT_LINE_HANG:
			System.out.println("收到设备悬空事件：" + uboxHnd);
			break;
		case UBOX_EVENT_RING_CANCEL:
			System.out.println("收到设备检测线路振铃停止事件:" + uboxHnd);
			break;
		case UBOX_EVENT_LINE_VOLTAGE:
			System.out.println("收到设备线路当前电压事件：" + uboxHnd);
			break;
		case UBOX_EVENT_STREAM_VOICE:
			System.out.println("收到流式录音数据包事件："+uboxHnd);
			
			break;
		case UBOX_EVENT_DTMF_DOWN:
			
			break;
		case UBOX_EVENT_DTMF_UP:
			System.out.println("收到按键释放事件："+uboxHnd);
			
			break;
		case UBOX_EVENT_DEVICE_ERROR:
			System.out.println("收到设备错误事件：" + uboxHnd);
			break;
		case UBOX_EVENT_DEVICE_PLAY_END:
			System.out.println("收到放音结束事件：" + uboxHnd);
			break;
		case UBOX_EVENT_DEVICE_PLAY_ERROR:
			System.out.println("收到放音错误事件：" + uboxHnd);
			break;
		case UBOX_EVENT_DEVICE_BUSY_TONE:
			System.out.println("收到设备检测线路忙音事件:" + uboxHnd);
			break;
		case UBOX_EVENT_CALLOUTFINISH:
			System.out.println("收到软件拨号完成事件：" + uboxHnd);
			break;
		case UBOX_EVENT_POLARITY:
			System.out.println("收到检测极性反转事件：" + uboxHnd);
			break;
		case UBOX_EVENT_LINE_HOOK_UP:
			// On hang-up the codes differ from hook-off: 1 unlinks the earphone, 2 is the phone
			// set, 3 the headset.
			if (uBoxId == 8) {
				// GSM 模块
				if(param1==1){
					System.out.println("收到GSM模块挂机:" + uboxHnd);
					PhonicNative.ubox_set_talk_link(uboxHnd,EARPHONE_TO_GSM,0);
				}else if(param1==2){
					System.out.println("收到电话机挂机:" + uboxHnd);
				}else if(param1==3){
					System.out.println("收到耳麦挂机:" + uboxHnd);
				}
			} else {
				System.out.println("收到设备挂机事件:" + uboxHnd);
			}
			break;
		case UBOX_EVENT_LINE_RING_STOP:
			System.out.println("收到设备检测线路振铃闪停事件:" + uboxHnd);
			break;
		case UBOX_EVENT_SIM_STATE:
			// param1 is the SIM number and param2 the state; any value above 3 is printed as an
			// error code.
			if(param2==1){
				System.out.println("卡状态事件, 当前选择sim卡"+param1);
			}else if(param2==2){
				System.out.println("卡状态事件, sim卡"+param1+" GSM 模块检查Sim卡未插入");
			}else if(param2==3){
				System.out.println("卡状态事件, sim卡"+param1+" 检测到卡存在，并且是插好的");
			}else if(param2>3){
				System.out.println("卡状态事件, sim卡"+param1+" 检测到卡有错误，错误值:"+param2);
			}
			break;
		case UBOX_EVENT_ANSWER:
			System.out.println(" 被叫已经应答了");
			// Once the called party answers, the earphone is linked to the module so the user can
			// talk.
			PhonicNative.ubox_set_talk_link(uboxHnd,EARPHONE_TO_GSM,1);
			break;
		case UBOX_EVENT_SIGNALE_SIZE:
			System.out.println(" 信号大小："+param1);
			
			break;
		case UBOX_EVENT_SHORT_MSG_SIZE:
			System.out.println(" 被叫已经应答了");
			break;
		case UBOX_EVENT_SIM_REG:
			// param1 is zero-based, so SIM 0 is printed as 1; status 1 is the only status that
			// enables Dial and SMS.
			if(param2==0){
				System.out.println("sim卡"+(param1+1)+" 网络未注册，当前没有搜索到要注册业务的新营运商 ");
			}else if(param2==1){
				System.out.println("sim卡"+(param1+1)+" 网络已注册");
				btnCall.setEnabled(true);
				btnSendMsg.setEnabled(true);
			}else if(param2==2){
				System.out.println("sim卡"+(param1+1)+" 网络未注册，正在搜索要注册业务的新营运商");
			}else if(param2==3){
				System.out.println("sim卡"+(param1+1)+" 注册被拒绝");
			}else if(param2==4){
				System.out.println("sim卡"+(param1+1)+" 未注册， 未知原因");
			}else if(param2==5){
				System.out.println("sim卡"+(param1+1)+" 已注册，漫游");
			}
			break;
		case UBOX_EVENT_SHORT_MSG_SEND_REPORT:
			// param1 gives the send result: 0 failed, 1 succeeded, 2 timed out; other values print
			// nothing.
			if(0==param1)
				System.out.println("短信发送失败");
			else if(1==param1)
				System.out.println("短信发送成功");
			else if(2==param1)
				System.out.println("短信发送超时");
			break;
		default:
			System.out.println("未知事件" + "[uboxHnd=" + uboxHnd + "]" + "[eventID="
					+ eventID + "]" + "[param1=" + param1 + "]" + "[param2="
					+ param2 + "]"+ "[param3=" + param3 + "]"+ "[param4=" + param4 + "]");
			break;
		}
	}

	@Override
	public void callInNumber(int uboxHnd, String number) {
		String usernum = PhonicNative.ubox_get_usernum(uboxHnd,
				32);
		System.out.println("收到主叫号码" + "[uboxHnd=" + uboxHnd + "]" + "[number="
				+ number + "]");
		System.out.println("用户号" + "[usernum=" + usernum + "]");
		
		// Each incoming caller ID triggers a blocking HTTP GET on the callback thread, with its
		// result printed.
		System.out.println("请求结果"+HttpURLConnectionUtil.doGet("http://phone-service.example/api/mobile/code?mobile=13800000000"));
		
		// 主叫号码作为查询参数时需编码
		String encodedNumber;
		try {
			// The caller number is URL-encoded before it goes into the query string;
			// String.valueOf turns a null number into the text null, and the raw value is used if
			// UTF-8 is unsupported.
			encodedNumber = URLEncoder.encode(String.valueOf(number), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedNumber = String.valueOf(number);
		}
		System.out.println("请求结果"+HttpURLConnectionUtil.doGet("http://phone-service.example/company-api/security/popup?code=112233&phone="+encodedNumber));
		
	}

	@Override
	public void ShortMsg(int uboxHnd, String PhoneNumber, String msg,String stTime,String centerNumber) {
		System.out.println("收到短信" + "[uboxHnd=" + uboxHnd + "]" + "[发件人="
				+ PhoneNumber + "], 时间：" + stTime + ", 内容：" + msg+" "+centerNumber);
	}

	@Override
	public void CmdMsg(int uboxHnd, String cmd) {
		System.out.println("收到消息" + "[uboxHnd=" + uboxHnd + "]" + "[内容=" + cmd + "]");
	}

	public static void main(String[] args) {
		MainFrame myFrame = new MainFrame();
		myFrame.setTitle("电话示例");
		myFrame.setSize(800, 600);
		// A null layout keeps the setBounds positions from the constructor; it takes effect
		// because components are laid out only when the frame is shown.
		myFrame.setLayout(null);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = myFrame.getSize();
		// Centers the frame, e.g. on a 1920x1080 screen the 800x600 frame goes to (560, 240).
		myFrame.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
		myFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Window listeners run before the EXIT_ON_CLOSE default action, so the device layer is
		// closed before the process exits.
		myFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				myFrame.closeUBox();
			}
		});
		myFrame.setVisible(true);
		// Printed right after the frame is shown; main returns while the event thread keeps the
		// program alive.
		System.out.println("退出");
	}

}
