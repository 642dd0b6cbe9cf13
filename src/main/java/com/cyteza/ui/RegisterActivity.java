/*
 * Runs the phone verification step used for both registration and password reset: the user enters
 * a mobile number, requests an SMS code, then submits it. Requesting starts a once-per-second
 * countdown on the code button and sends a GET tagged "send"; submitting disables the next button
 * and sends a GET tagged "check". onSuccess routes by that tag, and a check answer with status 1
 * opens SettingPassActivity carrying the same type and mobile.
 */
package com.cyteza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.common.Validator;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,HttpCallback {
	private RelativeLayout rl_back,rl_progress;		
	private Button  bt_next,bt_backtime;
	private TextView tv_head;
	Button bt_getcode;
	private HttpUtils httpUtils;	
	private Context context;
	/**
	 * Set to the most recently created instance in initView.
	 */
	public static RegisterActivity instance;
	private EditText et_phone,et_code;
	private String type,mobile;
	private Timer timer = new Timer();
	/**
	 * 倒计时器
	 */
	public TimerTask task;
	/**
	 * Counts down once per tick; sendCode resets it to 60 before scheduling, so the shown
	 * countdown starts at 60.
	 */
	int time=120;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register);       
        initView();
    }
    
    /**
     * 初始化控件
     */
    private void initView() {
    	context = this;
    	instance = this;
    	type =this.getIntent().getStringExtra("type"); 
    	mobile =this.getIntent().getStringExtra("mobile"); 
    	if(httpUtils==null){
			httpUtils = new HttpUtils();
		}
        tv_head =(TextView)findViewById(R.id.tv_head);
        rl_back =(RelativeLayout)findViewById(R.id.rl_back);
        et_phone =(EditText)findViewById(R.id.et_phone);
        et_code =(EditText)findViewById(R.id.et_code);
        bt_getcode=(Button)findViewById(R.id.bt_getcode);
        bt_backtime=(Button)findViewById(R.id.bt_backtime);
        bt_next =(Button)findViewById(R.id.bt_next);
        rl_progress =(RelativeLayout)findViewById(R.id.rl_progress);
        rl_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        bt_getcode.setOnClickListener(this);
        // "pass" shows the reset title and prefills the number from the intent; other values keep
        // the layout's title, and equals requires the extra to be present.
        if(type.equals("pass")){
        	tv_head.setText("忘记密码");
        	et_phone.setText(mobile);
        }else if(type.equals("register")){
        	tv_head.setText("注册");
        }
    }
    
    @Override
	public void onClick(View v) {
    	switch(v.getId()){
			case R.id.rl_back: //返回
				this.finish();
				break;
			case R.id.bt_getcode: //获取验证码
				sendCode();
				break;			
			case R.id.bt_next: //下一步				
				submit();
				break;
			}
	}
    
    /**
     * 获取验证码
     */
    public void sendCode(){
    	mobile = et_phone.getText().toString().trim();
		if("".equals(mobile)){
			ToastUtils.showToast(context, "请填写手机号");
		}else if(!Validator.isMobile(mobile)){//判断是否为手机号码
			ToastUtils.showToast(context, "手机号格式不正确");
		}else{
			bt_getcode.setEnabled(false);
			// The task runs on the Timer thread, so button changes are posted to the UI thread;
			// once time drops to 0 the button is re-enabled and the task cancels itself.
			task = new TimerTask() {
	        @Override
	        public void run() {      
	            runOnUiThread(new Runnable() {       
	                @Override
	                public void run() {
	                	if(time <= 0){
	                		bt_getcode.setEnabled(true);
	                		bt_getcode.setText("获取短信验证码");	
	                		task.cancel();
	                	}else{
	                		bt_getcode.setBackgroundResource(R.drawable.bg_gray);           		
	                		bt_getcode.setTextColor(getResources().getColor(R.color.series_child_txt));
	                		bt_getcode.setText(time+"秒后重新获取");
	                	}
	                	time--;
	                }
	            });
	        }};
	        // Reset before scheduling; with a delay of 0 the first tick runs at once and shows 60.
	        time=60;
		    timer.schedule(task, 0, 1000);
			 // The code is requested right after the countdown starts, without waiting for any
			 // answer.
			 getCode();
		}
    }
    
    private void getCode(){
		HashMap params = new HashMap();
		params.put("mobile", mobile);
		httpUtils.get("send","http://app.carservice.example/captcha/send",params,this);   	
    }
    
    /**
     * 提交手机号和验证码
     */
    public void submit(){ 
    	mobile = et_phone.getText().toString().trim();
		String code = et_code.getText().toString();
		// The number is trimmed but the code is not, so a code with spaces is sent as typed.
		if(mobile==null||"".equals(mobile)){
			ToastUtils.showToast(context, "手机号不能为空");
			et_phone.requestFocus();
		}else if(!Validator.isMobile(mobile)){//判断是否为手机号码
			ToastUtils.showToast(context, "手机号格式不正确");
			et_phone.requestFocus();
		}else if(code==null||"".equals(code)){
			ToastUtils.showToast(context, "请填写验证码");
			et_code.requestFocus();
		}else{
			rl_progress.setVisibility(View.VISIBLE);
			checkCode(code);
		}	
    }
    
    public void checkCode(String code){
    	// Stays disabled until the "check" answer arrives; onSuccess re-enables it.
    	bt_next.setEnabled(false);
    	HashMap params = new HashMap();
		params.put("mobile", mobile);
		params.put("code", code);		
   		httpUtils.get("check","http://app.carservice.example/captcha/check",params,this);  
    }
    
	@Override
	public Context getContext() {
		return context;
	}
	
	@Override
	public void onSuccess(String data,String method) {
		if(method.equals("send")){
			// A failed send only shows a toast; the countdown keeps running.
			if(data==null){            
                ToastUtils.showToast(context, "网络异常");                
            }
		}else if(method.equals("check")){
			bt_next.setEnabled(true);
			rl_progress.setVisibility(View.GONE);
			if(data==null){            
                ToastUtils.showToast(context, "网络异常");                
            }else{
            	pullJsonData(data);
            }		
		}		
	}
	
	/**
	 * 对网络数据进行解析
	 * @param data
	 */
	public void pullJsonData(String data) {
		try {			
			JSONObject jsonObject = new JSONObject(data);
			Integer status= jsonObject.getInt("status");
			// Status 1 means the code was accepted; any other status shows the wrong-code toast,
			// and parse errors are only logged.
			if(status==1){				
				Intent it =new Intent(context,SettingPassActivity.class);
				it.putExtra("type", type);
				it.putExtra("mobile", mobile);
				startActivity(it);			
			}else{
				ToastUtils.showToast(context, "验证码输入错误");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown timer so no more ticks run after the page is destroyed.
		timer.cancel();
		if(httpUtils!=null){
			httpUtils.cancel();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		 //统计时长
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

}
