/*
 * Loads the device's native libraries once, when the class is first initialized, and exposes each
 * device operation as a static native method resolved through JNI from those libraries. No state
 * is kept on the Java side; each call passes its arguments straight to native code and returns its
 * int, float or String result as given. Most methods take the device number first, while ubox_open
 * receives the PhonicHandler implementation and a work mode, and arguments such as format, source
 * and destination take PhonicConst codes. If the static block loads no library, the first native
 * call throws UnsatisfiedLinkError.
 */
package galsaro;

//各种操作的api都在这个类里面。
public class PhonicNative{

	static {	
		
		// Printed only for diagnosis: the libraries below are loaded with System.load by absolute
		// path, so java.library.path plays no part in finding them.
		System.out.println(System.getProperty("java.library.path"));
		// user.dir is the JVM's working directory, so the libraries are found relative to where
		// the program was started, not where this class is stored.
		String property = System.getProperty("user.dir");
		// slashPath is used only in the printout; the load path below keeps user.dir unchanged and
		// appends backslash separators.
		String slashPath = property.replace("\\", "/" );
		System.out.println("property:" + slashPath + "/bin/");
		// Example: a working directory of C:\app gives C:\app\bin\, and the 32-bit branch then
		// loads C:\app\bin\x86/phonic_ubox.dll.
		String path = property + "\\bin\\";
		System.out.println(path);
		try
		{
			/**
			* 32 ----32bit
			* 64 ----64bit
			*
			*/
			System.out.println(System.getProperty("java.vm.name"));
			// These values are printed before the check, so a log shows which JVM and architecture
			// decided the library folder.
			System.out.println(System.getProperty("os.arch"));
			System.out.println(System.getProperty("sun.arch.data.model"));
			// sun.arch.data.model reports the JVM's bitness; only the exact value 32 selects x86,
			// and any other number takes the x64 branch. If the property is missing or not a
			// number, parseInt throws NumberFormatException, the catch below prints it, and no
			// library is loaded.
			if(Integer.parseInt(System.getProperty("sun.arch.data.model")) == 32){
				System.out.println("load 32bit dll");
				// Libraries load one by one in this order; once one load fails, the rest of the
				// block is skipped.
				System.load(path + "x86/phonic_ubox.dll");
				System.load(path + "x86/phonic_native.dll");
				System.load(path + "x86/phonic_utool.dll");
				System.load(path + "x86/phonic_utoolI.dll");
				System.load(path + "x86/phonic_utoolII.dll");
				System.load(path + "x86/phonic_utoolIIEx.dll");
			}else{
				System.out.println("load 64bit dll");
				// The x64 paths use backslash separators, matching the base path built above,
				// while the x86 paths use forward slashes.
				System.load(path + "x64\\phonic_ubox.dll");
				System.load(path + "x64\\phonic_native.dll");
				System.load(path + "x64\\phonic_utool.dll");
				System.load(path + "x64\\phonic_utoolI.dll");
				System.load(path + "x64\\phonic_utoolII.dll");
			}
		} catch (Exception e) {
			// Only Exception is caught here. System.load reports a missing or incompatible file
			// with UnsatisfiedLinkError, which is an Error, so it escapes this block and fails
			// class initialization; PhonicNative then cannot be used at all.
			e.printStackTrace();
		}
	}

	/*模块初始化,检查ubox模块个数，设备ID号和模块型号，打开驱动程序*/
	/*建议使用此函数 工作模式(workmode) 
	workmode=0(即PhonicConst.WORK_MODE_RECORD) 录音模式
	workmode=1(即PhonicConst.WORK_MODE_DIAGNOSIS) 诊断模式
	workmode=2(即PhonicConst.WORK_MODE_CONFIG) 配置参数模式
   注意:
		此函数需要在使用其他功能函数前调用，以检查测试其它函数能否正常运行。
		并且此函数只能被调用一次。*********/
	public native static int ubox_open(PhonicHandler handler,int workmode);										
													

	//关闭模块
	public native static void ubox_close();	

	//获取设备的版本号
	public native static float ubox_get_device_versionnum(int deviceID);							
	
	//获取设备的模块ID号
	public native static int ubox_get_product_ID(int deviceID);									

	//获取设备的模块型号
	public native static String ubox_get_product_name(int deviceID);							

	//获取设备号码，如SL和通道号 
	public native static String ubox_get_usernum(int deviceID,int type);						

	//获取工作模式
	public native static int ubox_get_work_mode();

	//检查编码器
	public native static int ubox_check_coder(int deviceID);  

	//开始录音，数据存入到文件 
	public native static int ubox_record_file(int deviceID,String fileName,int format/*PhonicConst.SLIC_REC_*/);

	//开始录音，通过事件返回数据码流 
	public native static int ubox_record_stream(int deviceID,int format/*PhonicConst.SLIC_REC_*/);
	
//停止录音
	public native static int ubox_stop_record(int deviceID);  


	//获取电压检流的挂机阈值
	public native static int ubox_get_hang_threshold(int deviceID);							

	//设置电压检流的挂机阈值
	public native static int ubox_set_hang_threshold(int deviceID,int value);											

	//获取电压检流的摘机阈值
	public native static int ubox_get_hookoff_threshold(int deviceID);						

	//设置电压检流的摘机阈值
	public native static int ubox_set_hookoff_threshold(int deviceID,int value);		

	//开始定时读取并上报线路电压
	public native static int ubox_start_read_line_voltage(int deviceID);	

	//停止定时读取并上报线路电压
	public native static int ubox_stop_read_line_voltage(int deviceID);						

	//发送DTMF  键名"0" , "1" , "2" ... "9" , "A" , "B" , "C" , "D" , "*" , "#" 建议使用此函数
	public native static int ubox_send_dtmf(int deviceID,String keyCode);
															
	//播放文件，只支持8K,A律，单声道的原始数据格式的文件。
	public native static int ubox_play_file(int deviceID,String fileName);					

	//强行停止文件播放,(此函数必须调用) 
	public native static int ubox_stop_play(int deviceID);					

	//暂停文件播放 
	public native static int ubox_play_pause(int deviceID);	

	//设置通话音量,建议使用此函数
	public native static int ubox_set_volume(int deviceID,int value);						
	
	//设置扬声器音量
    public native static int ubox_set_Speakervolume(long deviceID,short codevalue);
																			
	
	//关闭AGC
	public native static int ubox_close_agc(int deviceID,boolean flag);							
	
	//读取eeprom
	public native static String ubox_read_eeprom(int devid,char add,int size);					
	
	//写eeprom
	public native static int ubox_write_eeprom(int id, char address,byte[]data);				

	//读eeprom 
	public native static int ubox_read_eepromEx(int id,char address,int offset);
											
 	//软件 摘机
	public native static int ubox_soft_hook_off(int id);												

    //软件 挂机			 
	public native static int ubox_soft_hook_on(int id);												

	//设置定时忙音 建议使用此函数 
	public native static int ubox_set_busy_tone(int id,int offDuration1,int offDuration2,
		int onDuration1,int onDuration2,int onDuration3,int generateCount,int periodNo,int config);		
	
	//建议使用此函数 
	public native static int ubox_set_message_param(int id,boolean set);				

	//打开蜂鸣器
	public native static int ubox_open_buzzer_switch(int devId,boolean open);					

	//打开日志
/*	建议使用此函数 
	参数为调试模式(Debug mode | 1) 或 
	当调用程序返回异常值才保存调试信息(Returns Abnormal|2)	*/
	public native static void ubox_open_logfile(long flags);									
																			

	//关闭日志
	public native static void ubox_close_logfile();													

	//打开日志
	//参数1 日志存在路径
	//参数2 日志的保存级别 ,建议使用此函数
	//0不保存任何日志
	//(JDK_DEBUG|1)生成程序完整运行的调试日志
	//(JDK_DUMPERROR|2)仅对运行异常的函数进行调试记录
  	public native static void ubox_open_logfileEx(String path, long level);

	//上传当前日志文件到Phonic服务器 
	public native static int ubox_uploadFile(String path, String userName, String userPass);

	//自动拨号不预摘机,建议使用此函数
	public native static int ubox_makecall(int id,String number);								

	//拒接来电 
	public native static int ubox_reject_call(int id);						

	//设置连接方式,SLIC_TO_GSM表示GSM和SLIC的双向通道建立。建议使用此函数
	public native static int ubox_set_talk_link(int id,int source,int destination);				

	//设置连接方式和自动拨号.(SLIC_TO_GSM|1)表示GSM和SLIC的双向通道建立
	public native static int ubox_makecallSlic(int id,int source,int destination,String number);

	//数据录音时的设置使能
	public native static int ubox_set_record_enable(int id,int set,int force);					
																			

	// 上电  0x0001-- slic; 0X0002 ---gsm
	public native static int  ubox_gsm_power(int id,int value);
	
	// 开机	0x0001-- slic; 0X0002 ---gsm
	public native static int ubox_gsm_bootkey( int id, int value );
	
	//设置SLIC馈电极性
	public native static int ubox_feed_slic_polarity( int id, int value);
	
	//发送AT指令
	public native static int ubox_send_gsm_cmd(int id,String cmd,int length);				

	//发送GSM短信 内容支持中文
	public native static int ubox_send_gsm_msg(int id,int slot,String destNumber, String msgText,int encode);
																			
	//获取GSM初始化完成后的短信息条数 
	public native static int ubox_query_gsm_msg_number(int id);	
							
	//获取短信息 	建议使用此函数 
	public native static int ubox_query_gsm_msg(int id,int slot);							

	//获取短信息 	以回调形式上报
	public native static int ubox_query_gsm_msgEx(int id,int slot);	
											

	//删除短信息,支持1和-1,用于删除系统初始化时返回的短信息条数
	public native static int ubox_delete_gsm_msg(int id,int index,int num);							
																			
	//选择GSM卡,包括双待模块和单待模块,双待模块: 目标卡为0表示打开SIM卡I，目标卡为1表示打开SIM卡II
	public native static int ubox_select_simcard(int id,int gsmdevid);			

	//设置GSM音量,类型(gsmdevid)包括mic|spk,  mic增益范围[0x1-0x7],spk增益范围[0-44]				
	public native static int ubox_set_gsm_vol(int id,int gsmdevid,int volval);	

	//获取GSM音量,类型包括mic|spk						
	public native static int ubox_get_gsm_vol(int id,int val);							
	
	//设置GSM模块工作模式,包括fr和amr					
	public native static int ubox_set_gsm_work_mode(int id,int mode,int flag);		

	//产生GSM模块的振铃／通话／忙音	ring | call | busy						
	public native static int ubox_gsm_generate_tone(int id,int lenght,int period,int side, int speed,int bufincr);
    

}
