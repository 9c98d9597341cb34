/*
 * Builds a custom alert dialog from the view_alertdialog layout. You chain calls: builder()
 * inflates the layout, hides every part and creates the Dialog; then setters fill in text, images
 * and buttons and record which parts were used; show() then runs setLayout(). setLayout() turns
 * those recorded flags into visibility and button backgrounds. The setters only write to views
 * that builder() has already created, so builder() must come first. Because the flags decide
 * visibility only when show() runs, setters can be called in any order.
 */
package com.talvefen.gamingchair.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.utils.ToolUtil;

public class MyAlertDialog {
    private final Activity context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_phone;
    private TextView txt_msg;
    private ImageView img_content;
    private Button btn_neg;
    private Button btn_pos;
    private ImageView img_line;
    /**
     * The show* flags are set by the setters and read only in setLayout(). Until then, every part
     * stays GONE, as builder() left it.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPhone = false;
    private boolean showImage = false;
    /**
     * Set only by setImageContent(), and loaded with Glide only when show() runs.
     */
    private String imageUrl = null;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public MyAlertDialog(Activity context) {
        this.context = context;
    }

    /**
     * Creates a new view tree and a new Dialog on every call, so any text set before a later
     * builder() call is lost. The background layout is given a fixed width so the dialog does not
     * stretch to fill the screen.
     */
    public MyAlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_alertdialog, null);

        // 获取自定义Dialog布局中的控件
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setVisibility(View.GONE);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.GONE);
        txt_phone = (TextView) view.findViewById(R.id.txt_phone);
        txt_phone.setVisibility(View.GONE);
        img_content = (ImageView) view.findViewById(R.id.content_image);
        img_content.setVisibility(View.GONE);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_neg.setVisibility(View.GONE);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        btn_pos.setVisibility(View.GONE);
        img_line = (ImageView) view.findViewById(R.id.img_line);
        img_line.setVisibility(View.GONE);

        // 定义自定义布局
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        layout.setLayoutParams(new FrameLayout.LayoutParams((int) (ToolUtil.getDisplayWidth(context) * 0.75), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * The flag is always recorded. The text reaches the view only if builder() has already run,
     * because otherwise txt_title is still null.
     */
    public MyAlertDialog setTitle(String title) {
        showTitle = true;
        if (txt_title != null) {
            if ("".equals(title)) {
                txt_title.setText("");
            } else {
                txt_title.setText(title);
            }
        }
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        showMsg = true;
        if (txt_msg != null) {
            if ("".equals(msg)) {
                txt_msg.setText("");
            } else {
                txt_msg.setText(msg);
            }
        }
        return this;
    }

    /**
     * Same as setMsg(String), but it also sets the alignment of the message text, for example
     * Gravity.CENTER.
     */
    public MyAlertDialog setMsg(String msg, int gravity) {
        showMsg = true;
        if (txt_msg != null) {
            if ("".equals(msg)) {
                txt_msg.setText("");
            } else {
                txt_msg.setText(msg);
            }
            txt_msg.setGravity(gravity);
        }
        return this;
    }

    public MyAlertDialog setPhone(String phone) {
        showPhone = true;
        if (txt_phone != null) {
            if ("".equals(phone)) {
                txt_phone.setText("");
            } else {
                txt_phone.setText(phone);
            }
        }
        return this;
    }

    /**
     * Fills the message, centred, and sets up the negative button with a fixed label and a handler
     * that only dismisses the dialog. With no positive button set, setLayout() shows that button
     * alone with the single-button background.
     */
    public MyAlertDialog setUnrecognitionUrl(String msg) {
        showMsg = true;
        if (txt_msg != null) {
            if ("".equals(msg)) {
                txt_msg.setText("");
            } else {
                txt_msg.setText(msg);
            }
            // Raises the maximum line width to 200 ems, so in practice the dialog's width limits
            // long text, not the ems setting.
            txt_msg.setMaxEms(200);
            txt_msg.setGravity(Gravity.CENTER);
        }
        showNegBtn = true;
        if (btn_neg != null) {
            btn_neg.setTextColor(Color.parseColor("#3ea3ff"));
            btn_neg.setText("Ok");
            btn_neg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        return this;
    }

    /**
     * Preset with a title, a centred message and one confirm button. On click, the dialog is
     * dismissed first and then the optional listener runs.
     */
    public MyAlertDialog setPermissonAlert(String title, String msg, final View.OnClickListener listener) {
        showTitle = true;
        if (txt_title != null) {
            if ("".equals(title)) {
                txt_title.setText("");
            } else {
                txt_title.setText(title);
            }
        }
        showMsg = true;
        if (txt_msg != null) {
            if ("".equals(msg)) {
                txt_msg.setText("");
            } else {
                txt_msg.setText(msg);
            }
            txt_msg.setMaxEms(200);
            txt_msg.setGravity(Gravity.CENTER);
        }
        showNegBtn = true;
        if (btn_neg != null) {
            btn_neg.setTextColor(Color.parseColor("#3ea3ff"));
            btn_neg.setText("确定");
            btn_neg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
        return this;
    }

    /**
     * A forced-logout preset with a fixed message and one confirm button. Unlike
     * setPermissonAlert(), the listener runs before the dismiss.
     */
    public MyAlertDialog offlineByManMade(final View.OnClickListener listener) {
        showMsg = true;
        if (txt_msg != null) {
            txt_msg.setText("你的账号已经在其它设备登录，此设备账户被迫退出。");
            txt_msg.setMaxEms(200);
            txt_msg.setGravity(Gravity.CENTER);
        }
        showNegBtn = true;
        if (btn_neg != null) {
            btn_neg.setTextColor(Color.parseColor("#3ea3ff"));
            btn_neg.setText("确定");
            btn_neg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
        // Needs builder() to have run, or the dialog is null and the call does nothing. Once
        // applied, the back key cannot close the dialog, so the confirm button is the only way
        // out.
        setCancelable(false);
        return this;
    }

    /**
     * An empty string turns the image off and keeps any earlier URL. null leaves showImage true
     * with a null URL, which setLayout() then skips because of its isEmpty check.
     */
    public MyAlertDialog setImageContent(String imageUrl) {
        showImage = true;
        if ("".equals(imageUrl)) {
            showImage = false;
        } else {
            this.imageUrl = imageUrl;
        }
        return this;
    }

    /**
     * Has an effect only after builder(); before that the call is silently ignored.
     */
    public MyAlertDialog setCancelable(boolean cancel) {
        if (dialog != null) {
            dialog.setCancelable(cancel);
        }
        return this;
    }

    /**
     * The click handler calls listener.onClick() without a null check, so the caller must pass a
     * listener. The dialog closes after the listener returns.
     */
    public MyAlertDialog setPositiveButton(String text,
                                           final View.OnClickListener listener) {
        showPosBtn = true;
        if (btn_pos != null) {
            if ("".equals(text)) {
                btn_pos.setText("");
            } else {
                btn_pos.setText(text);
            }
            btn_pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });
        }
        return this;
    }

    /**
     * The listener may be null here; the click still dismisses the dialog.
     */
    public MyAlertDialog setNegativeButton(String text,
                                           final View.OnClickListener listener) {
        showNegBtn = true;
        if (btn_neg != null) {
            if ("".equals(text)) {
                btn_neg.setText("");
            } else {
                btn_neg.setText(text);
            }
            btn_neg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
        }
        return this;
    }

    /**
     * Called by show(), so you can call show() again after changing the setters and it re-applies
     * the flags. It only ever makes parts visible and never hides them again.
     */
    private void setLayout() {
        // With neither title nor message set, the title row is made visible with empty text.
        if (!showTitle && !showMsg) {
            // 都没显示
            if (txt_title != null) {
                txt_title.setText("");
                txt_title.setVisibility(View.VISIBLE);
            }
        }

        if (showTitle) {
            if (txt_title != null) {
                txt_title.setVisibility(View.VISIBLE);
            }
        }

        if(showPhone) {
            txt_phone.setVisibility(View.VISIBLE);
        }

        if (showMsg) {
            if (txt_msg != null) {
                txt_msg.setVisibility(View.VISIBLE);
            }
        }

        // A URL must be non-empty and longer than one character to load. A one-character string
        // such as "x" is skipped.
        if(showImage && !TextUtils.isEmpty(imageUrl) && imageUrl.length() > 1) {
            if(img_content != null) {
                img_content.setVisibility(View.VISIBLE);
                Glide.with(context).load(imageUrl).into(img_content);
            }
        }

        //都无按钮的话显示一个默认按钮，点击关闭dialog
        if (!showPosBtn && !showNegBtn) {
            if (btn_pos != null) {
                // The default button gets empty text, so any label the layout gives btn_pos is
                // cleared.
                btn_pos.setText("");
                btn_pos.setVisibility(View.VISIBLE);
                btn_pos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        }

        // With two buttons, the negative one takes the left-side background and the divider line
        // is shown between them.
        if (showPosBtn && showNegBtn) {
            if (btn_pos != null) {
                btn_pos.setVisibility(View.VISIBLE);
                btn_neg.setVisibility(View.VISIBLE);
                btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
            }
            if (img_line != null) {
                img_line.setVisibility(View.VISIBLE);
            }
        }

        if (showPosBtn && !showNegBtn) {
            if (btn_pos != null) {
                btn_pos.setVisibility(View.VISIBLE);
            }
        }

        // A lone negative button takes the single-button background instead of the left-side one.
        if (!showPosBtn && showNegBtn) {
            if (btn_neg != null) {
                btn_neg.setVisibility(View.VISIBLE);
                btn_neg.setBackgroundResource(R.drawable.alertdialog_single_selector);
            }
        }
    }

    /**
     * The layout is applied even when the dialog is not shown. Showing is skipped while the
     * activity is finishing, because its window is being torn down.
     */
    public void show() {
        setLayout();
        if (!context.isFinishing()) {
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * Safe to call whether or not show() ran; it closes the dialog only if it is currently on
     * screen.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

}
