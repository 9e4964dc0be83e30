package dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** An alert dialog's builder; a [theme] of -1 is the context's dialog theme. */
class AlertDialogBuilder(context: Context, theme: Int) : AlertDialog.Builder(context, maxOf(theme, 0))
