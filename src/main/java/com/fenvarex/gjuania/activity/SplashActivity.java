/*
 * Acts as the consent gate at launch: on each resume it reads the isAgree flag from the private
 * baseData preferences and either goes straight to MainActivity or sets up the consent dialog. The
 * dialog text has two tappable titles that open AgreeActivity with the terms or the policy.
 * Agreeing stores the flag and moves on, while declining swaps to a second panel that can go back
 * or quit the process. The check runs in onResume, so it repeats when the user returns from an
 * agreement page.
 */
package com.fenvarex.gjuania.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvarex.gjuania.R;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "CONSOLE";
    private RelativeLayout dialogAgree;
    /**
     * The two panels inside dialogAgree; notAgree and iKnow switch which one is visible.
     */
    private RelativeLayout dialogAgreeOne;
    private RelativeLayout dialogAgreeTwo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        dialogAgree = (RelativeLayout)findViewById(R.id.dialogAgree);
        dialogAgreeOne = (RelativeLayout)findViewById(R.id.dialogAgreeOne);
        dialogAgreeTwo =  (RelativeLayout)findViewById(R.id.dialogAgreeTwo);


    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences base = getSharedPreferences("baseData", Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install or cleared app data shows the consent dialog.
        boolean isAgree = base.getBoolean("isAgree",false);

        if (isAgree){
            agree();
        }else {
            initAgree();
        }

    }

    /**
     * Opens MainActivity and finishes this activity, so pressing back does not return to the
     * splash screen.
     */
    public void agree(){
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Runs on every resume while consent is not stored, so the spans and listeners are rebuilt
     * each time.
     */
    private void initAgree(){

        TextView  agreeContent = (TextView)findViewById(R.id.agreeContent);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("我们非常重视您的个人信息和隐私保护。为了更好地保护您的个人权益，在您使用我们产品前，请认真阅读《服务条款》和《隐私政策》的全部内容。房点管家客户端深知客户端个人信息对您的重要性，我们将以最高标准遵守法律法规要求，尽全力保护您的个人信息安全。同意并接受全部条款后开始使用我们的产品和服务。");
        ClickableSpan cs1=new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.i(TAG,"《服务条款》");
                Intent intent = new Intent(SplashActivity.this, AgreeActivity.class);
                Bundle bundle = new Bundle();
                // AgreeActivity builds its page URL from this code; the policy span below passes 2
                // with its own title.
                bundle.putInt("active",1);
                bundle.putString("title","服务条款");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
        ClickableSpan cs2= new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.i(TAG,"《隐私政策》");
                Intent intent = new Intent(SplashActivity.this, AgreeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("active",2);
                bundle.putString("title","隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
        // Offsets are character indices into the text above: 47 to 53 covers 《服务条款》 with its
        // brackets, and 54 to 60 covers 《隐私政策》, skipping the 和 at 53. Editing the text shifts
        // these positions.
        ssb.setSpan(cs1,47,53, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(cs2,54,60, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeContent.setText(ssb);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#03A9F4"));
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#03A9F4"));
        ssb.setSpan(foregroundColorSpan,47,53, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(foregroundColorSpan2,54,60, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what makes the ClickableSpans respond to taps on the TextView.
        agreeContent.setMovementMethod(LinkMovementMethod.getInstance());
        agreeContent.setText(ssb);


        Button notAgree = (Button)findViewById(R.id.notAgree);
        Button agree = (Button)findViewById(R.id.agree);
        Button iKnow = (Button)findViewById(R.id.iKnow);
        Button exitApp = (Button)findViewById(R.id.exitApp);


        // Declining does not exit: it hides the first panel and shows the second, where iKnow goes
        // back and exitApp quits.
        notAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"不同意");
                dialogAgreeOne.setVisibility(View.INVISIBLE);
                dialogAgreeTwo.setVisibility(View.VISIBLE);
            }
        });

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"同意");
                // The flag is saved before leaving, so later launches skip the dialog.
                setIsAgree(true);
                agree();
            }
        });

        iKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"我知道了");
                dialogAgreeOne.setVisibility(View.VISIBLE);
                dialogAgreeTwo.setVisibility(View.INVISIBLE);
            }
        });

        exitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"退出APP");
                // finish closes this screen, then System.exit ends the whole process with status
                // -1.
                finish();
                System.exit(-1);
            }
        });


    }




    /**
     * 是否用户已同意服务协议和隐私政策
     * @param isAgree
     */
    public void setIsAgree(boolean isAgree){
        SharedPreferences base = getSharedPreferences("baseData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  base.edit();
        // commit writes synchronously, so the flag is stored before agree() starts MainActivity.
        editor.putBoolean( "isAgree",isAgree).commit();
    }
}
