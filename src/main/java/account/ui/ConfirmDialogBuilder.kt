package account.ui

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Builds the yes/no confirmations of the account views. */
class ConfirmDialogBuilder(context: Context) : AlertDialog.Builder(context)
