package com.iflytek.download;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.base.R;
import com.iflytek.download.display.DialogHost;
import com.iflytek.download.display.DownloadDisplay;
import com.iflytek.download.display.DownloadObserver;
import com.iflytek.util.dialog.DialogUtil;

/**
 * Shows download state as Android dialogs: a horizontal progress dialog created lazily by
 * setProgress, an error dialog, and a spinner during install. Each dialog goes through showDialog,
 * which defers to an optional DialogHost. The progressDialog and dialog fields hold the currently
 * shown dialogs, and dismiss clears both so the next setProgress builds a fresh progress dialog.
 * User actions reach the DownloadObserver as onHide or onCancel.
 */
public class DownloadDisplayDialog implements DownloadDisplay
{
	private Context context;
	private ProgressDialog progressDialog;
	private DialogHost dialogHost;
	private Dialog dialog;
	private DownloadObserver observer;

	public DownloadDisplayDialog(Context context, DownloadObserver observer)
	{
		this.context = context;
		this.observer = observer;
	}

	public DownloadDisplayDialog(Context context, DialogHost dialogHost, DownloadObserver observer)
	{
		this.context = context;
		this.dialogHost = dialogHost;
		this.observer = observer;
	}

	/**
	 * 更新进度
	 */
	private void updateProgress(long totalSize, long currentSize)
	{
		int max = (int) totalSize;
		int progress = (int) currentSize;

		if(progressDialog != null)
		{
			// A non-positive total keeps the dialog indeterminate. The first positive total
			// switches it to determinate and sets max, which later calls do not change.
			if(totalSize > 0)
			{
				if(progressDialog.isIndeterminate())
				{
					progressDialog.setIndeterminate(false);
					progressDialog.setMax(max);
				}

				progressDialog.setProgress(progress);
			}
		}
	}

	/**
	 * Any showing progress dialog is dismissed before being replaced. The hide button is added
	 * only when canHide is true.
	 */
	private void showProgressDialog(String title, boolean canHide)
	{
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}

		progressDialog = new ProgressDialog(context);
		progressDialog.setIcon(0);
		progressDialog.setTitle(title);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		if(canHide)
		{
			progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, context.getText(R.string.button_text_hide_download),
					buttonListener);
		}

		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getText(R.string.button_text_cancel_download),
				buttonListener);

		// Cancelling the dialog, such as with the back key, reports onHide, the same as the hide
		// button, not onCancel.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if(observer != null)
				{
					observer.onHide();
				}
			}
		});

		// Stays indeterminate until updateProgress receives a positive total.
		progressDialog.setIndeterminate(true);
		showDialog(progressDialog);
	}

	private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The hide button maps to onHide and the cancel-download button to onCancel; nothing
			// happens without an observer.
			if(which == DialogInterface.BUTTON_POSITIVE)
			{
				if(observer != null)
				{
					observer.onHide();
				}
			}
			else if(which == DialogInterface.BUTTON_NEGATIVE)
			{
				if(observer != null)
				{
					observer.onCancel();
				}
			}
		}
	};

	@Override
	public void dismiss()
	{
		if(null != dialog && dialog.isShowing())
		{
			dialog.dismiss();
			// Fields are nulled only when their dialog was showing; setProgress relies on a null
			// progressDialog to create a new one.
			dialog = null;
		}

		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void setProgress(int status, String title, boolean canHide, long currentSize, long totalSize)
	{
		if(progressDialog == null)
		{
			// The status argument is passed on, but showDownload does not use it.
			showDownload(status, title, canHide);
		}

		updateProgress(totalSize, currentSize);
	}

	@Override
	public void showDialog(Dialog dialog)
	{
		if(dialog == null)
		{
			return;
		}
		else if(dialogHost != null)
		{
			dialogHost.showDialog(dialog);
		}
		else
		{
			dialog.show();
		}
	}

	@Override
	public void showDownload(int status, String title, boolean canHide)
	{
		showProgressDialog(title, canHide);
	}

	@Override
	public void showErrorTipInfo(DownloadObserverInfo info)
	{
		if(null == info)
		{
			return;
		}

		int errorCode = info.getErrorCode();
		boolean range = info.isRange();
		String title = info.getTitle();

		// The progress dialog is dropped so a later setProgress starts a new one; any showing
		// error dialog is dismissed and replaced.
		if(null != progressDialog && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		if(null != dialog && dialog.isShowing())
		{
			dialog.dismiss();
		}

		// Picks between two DialogUtil.create overloads by whether the info is a range download
		// with a URL. The first gets the I-know button text and the second the cancel text.
		if(range && null != info.getUrl())
		{
			dialog = DialogUtil.create(context, title, DownloadUtils.getDownloadErrorDescription(context, errorCode), null,
					context.getString(R.string.button_text_iknown), null);
		}
		else
		{
			dialog = DialogUtil.create(context, title, DownloadUtils.getDownloadErrorDescription(context, errorCode),
					context.getString(R.string.button_text_cancel));
		}

		showDialog(dialog);
	}

	@Override
	public void showInstall(String title)
	{
		if(null != progressDialog && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}

		progressDialog = new ProgressDialog(context);
		progressDialog.setIcon(0);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(title);

		progressDialog.setMessage(context.getString(R.string.install_start));
		// Not cancelable, so the spinner stays until dismiss or another dialog method replaces it.
		progressDialog.setCancelable(false);

		showDialog(progressDialog);
	}
}
