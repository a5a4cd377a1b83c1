/*
 * Lists LoanModel objects from a raw ArrayList, inflating one of two data-bound layouts chosen by
 * the mode string given at construction. Mode "0", in any letter case, gives the detail layout,
 * whose amount field reports taps; any other mode gives the plain item layout with no tap
 * handling. bindItem gives each holder a listener that forwards to the adapter's current listener,
 * then binds the model. setLoans must be called before the list is counted.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.LoanDetailBinding;
import app.databinding.LoanItemBinding;

import com.pelnora.selfcare.rfgaemtns.kyothone.LoanModel;

import java.util.ArrayList;

public class LoanAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * This is a raw list, and every element is cast to LoanModel when bound, so any other element
     * type throws ClassCastException.
     */
    private ArrayList loans;
    /**
     * mode and clickListener belong to this instance, so each adapter keeps its own layout and
     * handler.
     */
    private final String mode;
    private LoanClickListener clickListener;
    public static class LoanViewHolder extends RecyclerView.ViewHolder {

        private LoanDetailBinding zeroBinding;
        /**
         * Only one of the two bindings is set per holder; bind uses whichever one is set.
         */
        private LoanItemBinding otherBinding = null;
        /**
         * The adapter sets this on every bind; the holder only reads it.
         */
        private LoanClickListener clickListener;

        public LoanViewHolder(LoanDetailBinding zBinding) {
            super(zBinding.getRoot());
            this.zeroBinding = zBinding;
        }

        void bind(LoanModel model) {
            // The set binding matches the layout the holder was built with.
            if(zeroBinding != null) {
                zeroBinding.setLoan(model);

                zeroBinding.amountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clickListener must be set on the adapter before the amount is tapped.
                        clickListener.onLoanClick(model);
                    }
                });


            }
            else
                otherBinding.setLoanModel(model);
        }
        public LoanViewHolder(LoanItemBinding lBinding) {
            super(lBinding.getRoot());
            this.otherBinding = lBinding;
        }
    }

    public LoanAdapter(Context context, String mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return loans.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are position plus one, so position 4 gives id 5.
        return position + 1L;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((LoanViewHolder) holder, position);
    }

    public void bindItem(LoanViewHolder holder, int position) {
        LoanModel loan = (LoanModel) loans.get(position);
        // The lambda reads the adapter's listener at tap time, so a listener set after binding
        // still receives taps.
        holder.clickListener = item -> clickListener.onLoanClick(item);
        holder.bind(loan);
    }

    @NonNull
    @Override
    public LoanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every holder of one adapter uses the same layout, because the choice depends only on
        // mode and ignores viewType.
        if(mode.equalsIgnoreCase("0"))
        {
            LoanDetailBinding itemBinding1 = DataBindingUtil.inflate(LayoutInflater.from(context), 2131559068, parent, false);
            LoanViewHolder holder = new LoanViewHolder(itemBinding1);
            return holder;
        }
        else{
            LoanItemBinding itemBinding2 = DataBindingUtil.inflate(LayoutInflater.from(context), 2131559069, parent, false);
            LoanViewHolder holder = new LoanViewHolder(itemBinding2);
            return holder;
        }
    }

    public void setLoans(ArrayList loans) {
        // This stores the caller's list reference without notifying the view, so the adapter reads
        // that list directly.
        this.loans = loans;
    }

    public interface LoanClickListener{
        public void onLoanClick(LoanModel loan);
    }


    public void setClickListener(LoanClickListener listener) {
        this.clickListener = listener;
    }
}
