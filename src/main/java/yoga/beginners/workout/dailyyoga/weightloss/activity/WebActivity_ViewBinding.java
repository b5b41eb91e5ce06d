/*
 * Sets WebActivity's web view and progress bar fields from views found by id under source, and
 * clears them in unbind. After the first unbind, target is null and any further unbind call throws
 * IllegalStateException.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.common.StringDecoder;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  public WebActivity_ViewBinding(WebActivity target, View source) {
    this.target = target;

    // Throws if source has no view with this id or the view is of another type.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, StringDecoder.decode("", ""), WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.web_progress, StringDecoder.decode("", ""), ProgressBar.class);
  }

  @Override
  public void unbind() {
    WebActivity target = this.target;
    if (target == null) throw new IllegalStateException(StringDecoder.decode("", ""));
    // Nulled first so a repeated unbind fails at the check above.
    this.target = null;

    target.webView = null;
    target.progressBar = null;
  }
}
