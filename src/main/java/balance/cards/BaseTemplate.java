package balance.cards;

import android.view.View;

/** A home section template that builds its own view: the view it made, and a refresh the page can ask for. */
public abstract class BaseTemplate {
    private View templateView;

    public void setTemplateView(View view) {
        this.templateView = view;
    }

    public View getTemplateView() {
        return templateView;
    }

    /** Called when the page is refreshed; a template reloads what it shows. */
    public void onRefresh() {
    }
}
