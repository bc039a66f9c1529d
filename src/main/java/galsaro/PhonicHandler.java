/*
 * Callback contract an application implements: a generic event with device ID, type and four
 * integer parameters, plus caller-number and text-message deliveries.
 */
package galsaro;

public interface PhonicHandler  extends PhonicConst { 

	public void event(int deviceID,int type,int param1,int param2,int param3,int param4);
	public void callInNumber(int deviceID,String callerID);
	//收到短信息事件
	public void ShortMsg(int deviceID,String senderNumber, String msgText,
			 String receivedTime, String centerNumber);
	//收到指令短信息后，通过回调把短信内容传输给应用，由应用处理
	//  deviceID 表示模块enum出来的第几个模块，从0开始。
	//  msg 传输过来的短信息
	
	public void CmdMsg(int deviceID,String msg);
}
