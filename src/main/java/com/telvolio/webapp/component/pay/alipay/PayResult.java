package com.telvolio.webapp.component.pay.alipay;

import android.text.TextUtils;

/**
 * Parses the string PayTask.pay returns: resultStatus={..};memo={..};result={..}
 */
public class PayResult {
  private String resultStatus;

  public PayResult(String rawResult) {
    // A null or empty result leaves resultStatus null.
    if (TextUtils.isEmpty(rawResult)) {
      return;
    }
    for (String resultParam : rawResult.split(";")) {
      if (resultParam.startsWith("resultStatus")) {
        resultStatus = getValue(resultParam, "resultStatus");
      }
    }
  }

  /**
   * The text between the braces of key={value}.
   */
  private String getValue(String content, String key) {
    String prefix = key + "={";
    // Takes the text between "key={" and the last "}", so "resultStatus={9000}" gives "9000".
    return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
  }

  /**
   * 9000 paid, 8000 processing, 4000 failed, 6001 cancelled, 6002 network error.
   */
  public String getResultStatus() {
    return resultStatus;
  }
}
