/*
 * Fills an already inflated ticket detail card from a Ticket: title, price and subtitle text,
 * optional info rows, a barcode button, a send button and a shared-with section. Each optional
 * part is shown or hidden depending on whether its input is present, and the click listeners come
 * from the caller. The ticket is also kept as the view's tag.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvaria.R;
import com.galvaria.proto.Ticket;
import com.galvaria.ui.UiUtil;

public class TicketDetailSingleView extends LinearLayout {

    public TicketDetailSingleView(Context context) {
        super(context);
    }

    public TicketDetailSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TicketDetailSingleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Expects the card's child views, found by id, to exist already. The alpha applies to the
     * whole card.
     */
    public void setup(LayoutInflater inflater, Ticket ticket, OnClickListener onClickBarcode, OnClickListener onClickShare,
                      CharSequence sharedWithText, String shareImageUrl, CharSequence titleText, CharSequence sendButtonText, float alpha) {
        setTag(ticket);
        setAlpha(alpha);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(titleText);

        TextView priceView = (TextView) findViewById(R.id.price);
        priceView.setText(ticket.getPriceStr());

        TextView descView = (TextView) findViewById(R.id.description);
        descView.setText(ticket.getSubtitle());

        ViewGroup infoContainer = (ViewGroup) findViewById(R.id.info);
        if (!UiUtil.isEmpty(ticket.getReference())) {
            // Inflating with the container as parent but not attached gives the row the
            // container's layout params before addView. Rows are only appended, never cleared, so
            // calling setup again on the same view adds more rows.
            View rowInfoRefNumber = inflater.inflate(R.layout.list_my_tickets_detail_item_info, infoContainer, false);
            ((TextView) rowInfoRefNumber.findViewById(R.id.title)).setText(getResources().getString(R.string.ticket_ref_num));
            ((TextView) rowInfoRefNumber.findViewById(R.id.description)).setText(ticket.getReference());
            infoContainer.addView(rowInfoRefNumber);
        }
        // The seat row is added after the reference row, so when both exist the reference comes
        // first.
        if (!UiUtil.isEmpty(ticket.getSeats())) {
            View rowInfoRefNumber = inflater.inflate(R.layout.list_my_tickets_detail_item_info, infoContainer, false);
            ((TextView) rowInfoRefNumber.findViewById(R.id.title)).setText(getResources().getString(R.string.ticket_seat));
            ((TextView) rowInfoRefNumber.findViewById(R.id.description)).setText(ticket.getSeats());
            infoContainer.addView(rowInfoRefNumber);
        }

        View barcodeButton = findViewById(R.id.barCode);
        // Hidden when the barcode URL is empty, though the listener is attached either way.
        barcodeButton.setVisibility((!UiUtil.isEmpty(ticket.getBarcodeUrl()) ? VISIBLE : GONE));
        barcodeButton.setOnClickListener(onClickBarcode);

        Button sendButton = (Button) findViewById(R.id.sendTicket);
        View tearLine = findViewById(R.id.tearLine);
        // A null send text hides both the button and its tear line, and no share listener is set.
        if (sendButtonText != null) {
            tearLine.setVisibility(VISIBLE);
            sendButton.setVisibility(VISIBLE);
            sendButton.setText(sendButtonText);
            sendButton.setOnClickListener(onClickShare);
        } else {
            tearLine.setVisibility(GONE);
            sendButton.setVisibility(GONE);
        }

        View sharingView = findViewById(R.id.shareInfo);
        View tearLine2 = findViewById(R.id.tearLine2);
        if (sharedWithText != null) {
            tearLine2.setVisibility(VISIBLE);
            sharingView.setVisibility(VISIBLE);

            NetworkImageView imageView = (NetworkImageView) sharingView.findViewById(R.id.image);
            // Without an image URL, a placeholder picture is shown instead.
            if (shareImageUrl != null) {
                imageView.setImageUrl(shareImageUrl, false);
            } else {
                imageView.setImageResource(R.drawable.profile_small_placeholder);
            }
            ((TextView) sharingView.findViewById(R.id.sharingText)).setText(sharedWithText);
        } else {
            tearLine2.setVisibility(GONE);
            sharingView.setVisibility(GONE);
        }
    }
}
