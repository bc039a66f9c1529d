/*
 * Groups the integer codes that go with PhonicNative's calls and PhonicHandler's callbacks: event
 * type codes, work modes, coder identifiers, audio link directions and recording sources.
 * Interface fields are implicitly public static final, and PhonicHandler extends this interface,
 * so its implementers can use the names without qualification. Each group has its own numbering,
 * so values repeat across groups; for example, 0 is a work mode, a coder, a link and a recording
 * source. These are compile-time constants, so using classes inline the values, and a change takes
 * effect only in code that is recompiled.
 */
package galsaro;

/**********************
注意这个文件中的内容不该随意修改。
如果随意修改将会造成结构性错误，从而引起程序运行错误。
*/
public interface PhonicConst
{

	/**
	 * Event codes are not contiguous: 4 to 9, 14 and 17 to 19 are unassigned, so code that maps
	 * them cannot assume a dense range.
	 */
	final int UBOX_EVENT_DEVICE_PLUG_IN 	= 1;
	final int UBOX_EVENT_DEVICE_PLUG_OUT 	= 2;	
	final int UBOX_EVENT_ALARM           	= 3;			
	final int UBOX_EVENT_LINE_RESET      	= 10;
	final int UBOX_EVENT_LINE_RINGING     	= 11;	
	final int UBOX_EVENT_LINE_HOOK_OFF		= 12;		
	final int UBOX_EVENT_LINE_HANG        	= 13;		
	final int UBOX_EVENT_RING_CANCEL  		= 15;		
	final int UBOX_EVENT_LINE_VOLTAGE     	= 16;		
					
	final int UBOX_EVENT_STREAM_VOICE    	= 20;		
	final int UBOX_EVENT_CALLER_ID        	= 21;		
	final int UBOX_EVENT_DTMF_DOWN 			= 22;			
	final int UBOX_EVENT_DTMF_UP 			= 23;			
	final int UBOX_EVENT_DEVICE_ERROR		= 24;			
	final int UBOX_EVENT_DEVICE_PLAY_END 	= 25;			
	final int UBOX_EVENT_DEVICE_PLAY_ERROR	= 26;			
	final int UBOX_EVENT_DEVICE_BUSY_TONE   = 27;
	final int UBOX_EVENT_CALLOUTFINISH      = 28;				
			
	final int UBOX_EVENT_POLARITY           = 29;
	final int UBOX_EVENT_LINE_HOOK_UP       = 30;		
	final int UBOX_EVENT_LINE_RING_STOP     = 31;				
	final int UBOX_EVENT_SIM_STATE 			= 32;
	final int UBOX_EVENT_ANSWER 			= 33;
	final int UBOX_EVENT_GSM_MSG 			= 34;
	final int UBOX_EVENT_SHORT_MSG 			= 35;
	final int UBOX_EVENT_SIGNALE_SIZE       = 36;
	final int UBOX_EVENT_GSM_VOL_SIZE       = 37;	
	final int UBOX_EVENT_SHORT_MSG_SIZE     = 38;
	final int UBOX_EVENT_SIM_REG            = 39;
	final int UBOX_EVENT_SHORT_MSG_SEND_REPORT = 40;
	
	
	final  int WORK_MODE_RECORD             = 0;
	final  int WORK_MODE_DIAGNOSIS          = 1;
	final  int WORK_MODE_CONFIG             = 2;
	
	/**
	 * Coder values are sparse (0, 1, 3, 20, 38, 100). Treat them as identifiers to pass through,
	 * not as a range to iterate or an array index.
	 */
	final  int CODER_ALAW                   = 0;
	final  int CODER_PCM                    = 1;
	final  int CODER_G729                   = 3;
	final  int CODER_SPEEX                  = 20;
	final  int CODER_MP3                    = 38;	
	final  int CODER_ULAW                   = 100;	
	
	
	/**
	 * There are nine direction codes, 0 to 8, each named source then destination.
	 * ubox_set_talk_link and ubox_makecallSlic take these as separate source and destination
	 * arguments.
	 */
	final  int SLIC_TO_GSM                  = 0;
	final  int GSM_TO_SLIC                  = 1;
	final  int EARPHONE_TO_GSM              = 2;
	final  int GSM_TO_EARPHONE              = 3;
	final  int SLIC_TO_EARPHONE             = 4;
	final  int EARPHONE_TO_SLIC             = 5;
	final  int USB_TO_EARPHONE              = 6;
	final  int USB_TO_GSM                   = 7;
	final  int USB_TO_SLIC                  = 8;
	
	/**
	 * SLIC_REC_ keeps its trailing underscore. It is the name the format comments of
	 * ubox_record_file and ubox_record_stream point to, and the sources are numbered 0 to 3.
	 */
	final  int SLIC_REC_                	= 0;
	final  int GSM_REC                 		= 1;
	final  int EARPHONE_REC            		= 2;
	final  int USB_REC           		    = 3;	
}
