/*
 * Starts a payment through the Alipay SDK's PayTask class on a new thread and reports the result
 * status to the app by local broadcast. The SDK is reached only by reflection, so this class
 * compiles without it. The passed Context must be an Activity, because it is cast to one to build
 * the PayTask.
 */
package com.telvolio.webapp.component.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ALPay {
  private static final int SDK_PAY_FLAG = 1;

  public void pay2(final Context context, final String orderInfo) {
    Runnable payRunnable = new Runnable() {
      @Override
      public void run() {
        try {
          // Each reflection failure is caught and only printed, so a missing SDK class or method
          // means no broadcast is sent at all.
          Class<?> clPayTask = Class.forName("com.alipay.sdk.app.PayTask");
          Constructor<?> conPayTask = clPayTask.getDeclaredConstructor(Activity.class);
          Object objPay =  conPayTask.newInstance((Activity) context);

          Method paramMethod = clPayTask.getMethod("pay", String.class, boolean.class);

          String result = (String) paramMethod.invoke(objPay, orderInfo, true);

          PayResult payResult = new PayResult(result);
          String resultStatus = payResult.getResultStatus();
          //转发到前台
          Intent localIntent = new Intent();
          // A receiver registered with LocalBroadcastManager for this same action string gets the
          // PayResult status under the "code" extra.
          localIntent.setAction("com.telvolio.webapp.activity.MainActivity.PAY");
          localIntent.putExtra("code", resultStatus);
          LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

        } catch (ClassNotFoundException e) {
          e.printStackTrace();
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InstantiationException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        }


      }
    };

    // The pay call runs on a fresh thread so that pay2 returns at once and the caller is not held
    // up while the SDK call is in progress.
    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }

}
