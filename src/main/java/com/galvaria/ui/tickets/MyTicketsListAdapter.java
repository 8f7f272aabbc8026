/*
 * Feeds a RecyclerView list of a user's bookings, choosing among upcoming, past and invite row
 * layouts per booking and filling each row from the booking's event data. setBookingList stores
 * the list and precomputes the first upcoming and first past indices. onBindViewHolder uses those
 * indices to place a header above the first upcoming row and a footer under the row just before
 * the past section. Each view holder keeps the booking it shows and forwards its button clicks to
 * the shared MyTicketsPresenter. getSpanSize lets a grid give past rows one span unit and every
 * other row two.
 */
package com.galvaria.ui.tickets;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvaria.R;
import com.galvaria.data.BookingData;
import com.galvaria.data.EventGroupData;
import com.galvaria.ui.DefaultViewHolder;
import com.galvaria.ui.widget.ImageViewCircle;
import com.galvaria.ui.widget.NetworkImageView;
import com.galvaria.ui.widget.RepeatDrawable;
import com.galvaria.util.StringUtil;

import java.util.List;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;

import timber.log.Timber;

class MyTicketsListAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; a value
     * not handled there makes onCreateViewHolder return null.
     */
    private static final int TYPE_UPCOMING_TICKET = 0;
    private static final int TYPE_INVITE = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_PAST_TICKET = 3;

    /**
     * Position of the first booking whose isPast is false, or -1 when there is none; only
     * setBookingList sets it.
     */
    private int firstCurrentBookingIdx = -1;
    /**
     * Position of the first past booking, or -1; the upcoming footer is drawn at this position
     * minus one.
     */
    private int firstPastBookingIdx = -1;
    /**
     * Shared by every view holder this adapter creates, which call it when their buttons are
     * clicked.
     */
    private final MyTicketsPresenter presenter;
    /**
     * Null until setBookingList is called; getItemCount treats null as an empty list.
     */
    private List<BookingData> bookings;


    public MyTicketsListAdapter(MyTicketsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The list is kept by reference and both indices are computed only here, so a caller that
     * changes the list must call this again before rows are rebound, or the header and footer land
     * on stale positions. A null list throws here, since findFirstBooking calls size on it.
     */
    public void setBookingList(List<BookingData> bookingList) {
        this.bookings = bookingList;
        firstCurrentBookingIdx = findFirstBooking(false);
        firstPastBookingIdx = findFirstBooking(true);
    }

    /**
     * Linear scan returning the first index whose isPast equals the flag, or -1. For [upcoming,
     * invite, past, past], where the invite is not past, false gives 0 and true gives 2; invites
     * are counted by their isPast value like any other booking.
     */
    private int findFirstBooking(boolean lookForPastEvent) {
        for (int i = 0; i < bookings.size(); i++) {
            BookingData booking = bookings.get(i);
            if (lookForPastEvent == booking.isPast()) return i;
        }
        return -1;
    }

    /**
     * A claimable ticket takes precedence over the date check, so a past booking holding a
     * claimable ticket still renders as an invite row; otherwise isPast picks past or upcoming.
     */
    @Override
    public int getItemViewType(int position) {
        final BookingData booking = bookings.get(position);

        if (booking.containsClaimableTicket()) {
            return TYPE_INVITE;
        }
        else if (booking.isPast()) {
            return TYPE_PAST_TICKET;
        }
        else {
            return TYPE_UPCOMING_TICKET;
        }
    }

    /**
     * The id is the hash of the event group's resource URI, so two bookings of the same event
     * group report the same id, and different URIs can hash alike.
     */
    @Override
    public long getItemId(int position) {
        return bookings.get(position).eventGroupData.resourceUri.hashCode();
    }

    /**
     * Inflates the layout for the view type without attaching it to parent, because RecyclerView
     * adds the row itself, and hands the presenter to the holder; an unrecognised type yields
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_UPCOMING_TICKET) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_upcoming_ticket_item, parent, false);
            holder = new UpcomingTicketViewHolder(view, presenter);
        }
        else if (viewType == TYPE_PAST_TICKET) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_past_ticket_item, parent, false);
            holder = new PastTicketViewHolder(view, presenter);
        }
        else if (viewType == TYPE_INVITE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_my_tickets_received_item, parent, false);
            holder = new InviteTicketViewHolder(view, presenter);
        }
        else if (viewType == TYPE_FOOTER) {
            // The footer's frame gets a RepeatDrawable built from the border resource as its
            // background, and a DefaultViewHolder because it has no bound fields.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_my_tickets_footer, parent, false);
            final View frameView = view.findViewById(R.id.footer);
            frameView.setBackground(new RepeatDrawable(parent.getResources(), R.drawable.ticket_list_border));
            holder = new DefaultViewHolder(view);
        }

        return holder;
    }

    /**
     * The type is recomputed from the booking, so the holder's class must match what
     * onCreateViewHolder built for that same type; the casts below rely on this.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final int type = getItemViewType(position);

        if (type != TYPE_FOOTER) {

            final BookingData booking = bookings.get(position);
            final EventGroupData eventGroupData = booking.eventGroupData;
            final int eventTypeColor = eventGroupData.desc.eventTypeColor;

            if (type == TYPE_UPCOMING_TICKET) {
                final UpcomingTicketViewHolder view = (UpcomingTicketViewHolder) holder;
                view.booking = booking;

                // Header and footer
                view.firstItemHeader.setVisibility(position == firstCurrentBookingIdx ? View.VISIBLE : View.GONE);
                // With past bookings starting at position 3, the footer goes on position 2; with
                // no past bookings the index is -1, the target -2 matches no row, and no footer
                // shows.
                view.lastItemFooter.setVisibility(position == firstPastBookingIdx - 1 ? View.VISIBLE : View.GONE);

                // Collapse items whose deletion was requested
                view.itemView.setVisibility(booking.isDeleteRequested ? View.GONE : View.VISIBLE);
                // Both visibility and height are set, and the other case restores WRAP_CONTENT,
                // because holders are reused and one last bound to a deleted booking would
                // otherwise keep height 0.
                view.itemView.getLayoutParams().height = booking.isDeleteRequested ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;

                // The left strip takes the event type colour, the same value used below for the
                // archive controls and other accents.
                view.leftFrame.setBackgroundColor(eventTypeColor);

                // Number of tickets
                view.numTickets.setText(view.numTickets.getResources()
                        .getQuantityString(R.plurals.plural_ticket, booking.peopleCount, booking.peopleCount));

                // Event description
                view.eventTitle.setText(eventGroupData.desc.eventName);
                view.eventLocation.setText(eventGroupData.desc.venueName);

                // The archive control is shown only when the booking allows its archived status to
                // change.
                view.archiveButton.setVisibility(booking.isArchivedStatusChangeable() ? View.VISIBLE : View.GONE);

                if (booking.isVoucher()) {
                    // Show voucher
                    view.eventMonth.setVisibility(View.GONE);
                    // Voucher rows replace the date block: the day slot shows the days remaining
                    // and the week-day slot shows the voucher label.
                    view.eventTime.setVisibility(View.GONE);
                    view.timeLeftLabel.setVisibility(View.VISIBLE);
                    final LocalDateTime expirationTime = booking.getExpirationTime();
                    if (expirationTime == null) {
                        // Booking doesn't have a voucher expiration time defined
                        view.eventDay.setText(R.string.voucher_days_left_unknown);
                    }
                    else {
                        // DAYS.between counts whole days, truncating toward zero: an expiration 2
                        // days and 20 hours away shows 2, and one that passed 30 hours ago shows
                        // -1.
                        final long daysUntil = ChronoUnit.DAYS.between(LocalDateTime.now(), expirationTime);
                        view.eventDay.setText(String.valueOf(daysUntil));
                    }
                    view.eventWeekDay.setText(R.string.voucher);

                    // Set the color for the 'archive' button
                    final Drawable voucherIcon = view.archiveButtonIcon.getDrawable();
                    // The icon is tinted through DrawableCompat, and the label text takes the same
                    // event type colour.
                    Drawable wrappedDrawable = DrawableCompat.wrap(voucherIcon);
                    DrawableCompat.setTint(wrappedDrawable, eventTypeColor);
                    view.archiveButtonText.setTextColor(eventTypeColor);
                }
                else {
                    // Show regular ticket
                    view.timeLeftLabel.setVisibility(View.GONE);
                    // For an event today the start time moves into the large day slot and the
                    // week-day slot reads today, with month and separate time hidden.
                    if (booking.isToday()) {
                        // Start time is written in the place of the day-of-month
                        view.eventMonth.setVisibility(View.GONE);
                        view.eventTime.setVisibility(View.GONE);
                        view.eventWeekDay.setText(R.string.date_today);
                        view.eventDay.setText(booking.formatTime(view.eventDay.getContext()));
                    }
                    else {
                        // Visibility is set explicitly here because a recycled holder may still
                        // have these views hidden from a voucher or today row.
                        view.eventMonth.setVisibility(View.VISIBLE);
                        view.eventTime.setVisibility(View.VISIBLE);
                        view.eventTime.setText(booking.formatTime(view.eventTime.getContext()));
                        view.eventDay.setText(booking.getDayOfMonth());
                        view.eventMonth.setText(booking.formatMonth());
                        view.eventWeekDay.setText(booking.formatDayOfWeek());
                    }
                }
            }
            else if (type == TYPE_PAST_TICKET) {
                final PastTicketViewHolder view = (PastTicketViewHolder) holder;
                view.booking = booking;

                // Only logs; the first past row is otherwise bound like every other past row.
                if (position == firstPastBookingIdx) {
                    Timber.d("Position %s is first past booking", position);
                }

                // A booking with feedback gets a silver top frame; without feedback the frame uses
                // the event type colour.
                if (booking.hasFeedback()) {
                    view.topFrame.setBackgroundResource(R.color.silver);
                }
                else {
                    view.topFrame.setBackgroundColor(eventTypeColor);
                }
                if (!booking.hasFeedback()) {
                    // mutate gives this drawable its own state, so tinting one row's icon does not
                    // recolour other rows that share the same icon resource.
                    final Drawable drawable = DrawableCompat.wrap(view.reviewIcon.getDrawable()).mutate();
                    DrawableCompat.setTint(drawable, eventTypeColor);
                }
                view.reviewText.setTextColor(eventTypeColor);
                // INVISIBLE rather than GONE keeps the button's space, so rows with and without
                // feedback keep the same layout.
                view.reviewButton.setVisibility(booking.hasFeedback() ? View.INVISIBLE : View.VISIBLE);

                // Event description
                view.eventTitle.setText(eventGroupData.desc.eventName);

                // Date of event
                final ZonedDateTime startTime = booking.getEventStartTime();
                // Formatting of the start date is delegated to StringUtil with the view's context.
                view.eventDate.setText(StringUtil.formatMediumDate(view.eventDate.getContext(), startTime));

                // The unarchive control follows the same changeable-status rule as the archive
                // button on upcoming rows.
                view.unarchiveButton.setVisibility(booking.isArchivedStatusChangeable() ? View.VISIBLE :
                        View.GONE);

            }
            else if (type == TYPE_INVITE) {

                InviteTicketViewHolder inviteTicketViewHolder = (InviteTicketViewHolder) holder;
                inviteTicketViewHolder.booking = booking;

                // Event title
                inviteTicketViewHolder.eventTitle.setText(eventGroupData.desc.eventName);

                // Friend profile image
                final NetworkImageView imageView = inviteTicketViewHolder.profileImage;
                // The URL comes from the profile of whoever shared the claimable ticket; without
                // one, the placeholder is set so a recycled row does not keep a previous friend's
                // photo.
                final String imageUrl = booking.getClaimableTicket().getSharingProfile().getImage();
                if (imageUrl != null) {
                    imageView.setImageUrl(imageUrl, false);
                }
                else {
                    imageView.setImageResource(R.drawable.profile_small_placeholder);
                }
                // Friend name
                String friendName = booking.getClaimableTicket().getSharingProfile().getName();
                // The friend's name is substituted into the received-ticket string resource.
                inviteTicketViewHolder.ticketReceivedLabel.setText(inviteTicketViewHolder.ticketReceivedLabel.getResources().getString(R.string.ticket_received_label, friendName));
                // "Accept" button caption color
                inviteTicketViewHolder.acceptBtn.setTextColor(eventTypeColor);

            }
        }
    }

    /**
     * Returns 0 until a list is set, so the adapter can be attached before data arrives.
     */
    @Override
    public int getItemCount() {
        return bookings == null ? 0 : bookings.size();
    }
    
    /**
     * Past bookings take one span unit and all others two; with a span count of 2, past tickets
     * sit two per row while upcoming and invite rows take the full width. A list must already be
     * set.
     */
    public int getSpanSize(int position) {
        final BookingData booking = bookings.get(position);
        return booking.isPast() ? 1 : 2;
    }

    /**
     * Holder for upcoming bookings; the adapter rewrites booking and the bound views on every
     * bind, and both click handlers pass that booking to the presenter.
     */
    static class UpcomingTicketViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by onBindViewHolder; a click before the first bind would pass null to the presenter.
         */
        BookingData booking;

        @Bind(R.id.event_title)
        TextView eventTitle;
        @Bind(R.id.event_location)
        TextView eventLocation;
        @Bind(R.id.event_time)
        TextView eventTime;
        @Bind(R.id.num_tickets)
        TextView numTickets;
        @Bind(R.id.event_month)
        TextView eventMonth;
        @Bind(R.id.event_day)
        TextView eventDay;
        @Bind(R.id.time_left)
        TextView timeLeftLabel;
        @Bind(R.id.event_week_day)
        TextView eventWeekDay;

        @Bind(R.id.left_frame)
        View leftFrame;

        @Bind(R.id.first_item_header)
        View firstItemHeader;
        @Bind(R.id.last_item_footer) View lastItemFooter;

        @Bind(R.id.btn_archive)
        View archiveButton;
        @Bind(R.id.icon_archive)
        ImageView archiveButtonIcon;
        @Bind(R.id.text_archive)
        TextView archiveButtonText;
        
        private final MyTicketsPresenter presenter;

        /**
         * ButterKnife.bind fills the annotated fields from convertView and hooks up the OnClick
         * methods; an id missing from the layout fails here.
         */
        public UpcomingTicketViewHolder(View convertView, MyTicketsPresenter presenter) {
            super(convertView);
            this.presenter = presenter;
            ButterKnife.bind(this, convertView);
        }

        /**
         * A tap anywhere on the row frame opens the booking.
         */
        @OnClick(R.id.frame)
        public void onBookingClicked() {
            presenter.onBookingClicked(booking);
        }

        @OnClick(R.id.btn_archive)
        public
        void onArchiveClicked() {
            presenter.onArchiveBookingClicked(booking);
        }
    }

    /**
     * Holder for past bookings; its three click targets open the booking, start a review or
     * unarchive it, each handing the stored booking to the presenter.
     */
    static class PastTicketViewHolder extends RecyclerView.ViewHolder {

        BookingData booking;

        @Bind(R.id.event_title) TextView eventTitle;
        @Bind(R.id.event_date) TextView eventDate;
        @Bind(R.id.review_button) View reviewButton;
        @Bind(R.id.top_frame) View topFrame;
        @Bind(R.id.review_icon) ImageView reviewIcon;
        @Bind(R.id.review_text) TextView reviewText;
        @Bind(R.id.btn_unarchive) View unarchiveButton;

        private final MyTicketsPresenter presenter;

        public PastTicketViewHolder(View view, MyTicketsPresenter presenter) {
            super(view);
            this.presenter = presenter;
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.top_frame)
        public void onBookingClicked() {
            presenter.onBookingClicked(booking);
        }

        @OnClick(R.id.review_button)
        public void onReviewClicked() {
            presenter.onReviewClicked(booking);
        }

        @OnClick(R.id.btn_unarchive)
        public
        void onUnarchiveClicked() {
            presenter.onUnarchivedClicked(booking);
        }
    }

    /**
     * Holder for received ticket invites; the row frame opens the booking and the accept button
     * accepts the invite.
     */
    static class InviteTicketViewHolder extends RecyclerView.ViewHolder {

        /**
         * Declared as ImageViewCircle but assigned by the adapter to a NetworkImageView variable,
         * so it must stay assignable to that type.
         */
        @Bind(R.id.friend_profile_image)
        ImageViewCircle profileImage;
        @Bind(R.id.event_title)
        TextView eventTitle;
        @Bind(R.id.ticket_received_label)
        TextView ticketReceivedLabel;
        @Bind(R.id.accept_btn)
        TextView acceptBtn;

        private final MyTicketsPresenter myTicketsPresenter;

        BookingData booking;


        public InviteTicketViewHolder(View itemView, MyTicketsPresenter myTicketsPresenter) {
            super(itemView);
            this.myTicketsPresenter = myTicketsPresenter;
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.frame)
        public void onViewClicked() {
            myTicketsPresenter.onBookingClicked(booking);
        }

        /**
         * Only forwards the booking; accepting is carried out through the presenter's
         * UserInterface.
         */
        @OnClick(R.id.accept_btn)
        public void onAcceptClicked() {
            myTicketsPresenter.onTicketInviteAccepted(booking);
        }
    }
}
