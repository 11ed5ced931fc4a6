/*
 * Drives the general tab of a sale: customer header, sale date, totals, discount field and the
 * list of payments, all read from and written back to the sale held by the host ActivityVenda,
 * which every method casts getActivity() to. When the view is created, card brands and payment
 * methods are each read once from Firebase; whichever read finishes second shows the add button
 * and attaches a continuing listener on the sale's payments. Each payment change rebuilds the list
 * and attaches a fresh listener on the sale's customer node. A customer picked in another activity
 * comes back through onActivityResult and is shown and saved. The payment dialog checks input by
 * method kind, stores the item and raises the paid total before the totals are redrawn.
 */
package br.eti.mzsistemas.forcadevendas.layout.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityCadastroCliente;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityCliente;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityVenda;
import br.eti.mzsistemas.forcadevendas.layout.adapter.FormaPagamentoVendaAdapter;
import br.eti.mzsistemas.forcadevendas.layout.adapter.FormaPagamentoVendaListener;
import br.eti.mzsistemas.forcadevendas.model.Bandeira;
import br.eti.mzsistemas.forcadevendas.model.Cliente;
import br.eti.mzsistemas.forcadevendas.model.ClienteVenda;
import br.eti.mzsistemas.forcadevendas.model.FormaPagamento;
import br.eti.mzsistemas.forcadevendas.model.FormaPagamentoItem;
import br.eti.mzsistemas.forcadevendas.utils.FirebaseUtils;
import br.eti.mzsistemas.forcadevendas.utils.ProgressFactory;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the loaded brands and methods, the item being edited and the open dialog between
 * callbacks, so they are only valid while this view is alive and attached to an ActivityVenda.
 */
public class VendaGeralFragment extends Fragment {
    private ListView listViewFormaPagamento;
    private TextView clienteNome, clienteEndereco, clienteTelefone, pedidoValorTotal;
    private TextView pedidoValorSubTotal, pedidoValorPago, pedidoValorSaldo, pedidoData;
    private ImageView imgAddFormaPagamento;
    private ProgressFactory progressFactory, progressFactoryCliente, progressFactoryClienteConsumidor;
    private ProgressFactory progressFactoryBandeiras, progressFactoryFormaPagamento, progressFactoryFormaPagamentoVenda;
    /**
     * Filled in the same loop as the brand spinner's adapter, so position i in the spinner is
     * bandeiras.get(i); saving a card payment relies on that match.
     */
    private List<Bandeira> bandeiras = new ArrayList<>();
    /**
     * Parallel to formasPagamentoAdapter in the same way: the method chosen at spinner position i
     * is built from formaPagamentos.get(i).
     */
    private List<FormaPagamento> formaPagamentos = new ArrayList<>();
    private ArrayAdapter<String> bandeirasAdapter, formasPagamentoAdapter;
    /**
     * This flag and carregouFormaPagamento are set by the two one-shot reads; a payment can be
     * added only when both are true, and that is also when the sale's payments start loading.
     */
    private boolean carregouBandeira;
    private boolean carregouFormaPagamento = false;
    /**
     * Read only once, in onViewCreated, so carregaClienteConsumidor(true) has an effect only when
     * called before the view is created.
     */
    private boolean carregaClienteConsumidor = false;
    private FirebaseUtils firebaseUtils;
    /**
     * The item the dialog works on: an empty item for a new payment, replaced by a new item from
     * the chosen method whenever the method spinner changes, so values typed for a previous method
     * are not carried over.
     */
    private FormaPagamentoItem formaPagamentoItemSelecionada;
    private LinearLayout llFormaPagamentoValor, llCartaoBandeira, llCartaoValores, llValeValores;
    private Spinner spBandeira;
    private Spinner spFormaPagamento;
    private EditText edNCU, edValorCartao, edParcelaCartao, edValorVale, edQuantidadeVale, edFormaPagamentoValor, edValorDesconto;
    /**
     * Used for every amount shown to the user, with two decimals and grouping, so 1234.5 appears
     * as "1.234,50".
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
    /**
     * Used only to prefill editable value fields, in a form that Double.valueOf can read back when
     * the dialog is saved.
     */
    private DecimalFormat numberFormatUS = (DecimalFormat) NumberFormat.getCurrencyInstance(new Locale("en", "US"));
    /**
     * Shows the sale date as day/month/year followed by hours and minutes.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy' 'HH:mm");
    private boolean clientePermiteDesconto = false;
    /**
     * True while the sale has at least one payment; onClienteSelecionado then keeps the discount
     * field disabled even for a customer who allows discounts.
     */
    private boolean formasPagamentoInformada = false;
    /**
     * The payment dialog that is currently open; the save handler dismisses it only after the
     * payment has been written.
     */
    AlertDialog fDialog;
    /**
     * Kept so that carregaClienteVenda and onDestroyView can remove the exact listener objects
     * they registered.
     */
    private ValueEventListener clienteVendaListener, formasPagamentoVendaListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both formats are fixed at exactly two decimals, so 10 shows as "10,00" and prefills as
        // "10.00".
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        numberFormatUS.setMaximumFractionDigits(2);
        numberFormatUS.setMinimumFractionDigits(2);
        numberFormatUS.setGroupingUsed(false);
        // The US currency format with an empty symbol and no grouping produces the text written
        // into the value fields; 1234.5 becomes "1234.50", which Double.valueOf reads back.
        DecimalFormatSymbols decimalFormatSymbols = numberFormatUS.getDecimalFormatSymbols();
        decimalFormatSymbols.setCurrencySymbol("");
        numberFormatUS.setDecimalFormatSymbols(decimalFormatSymbols);
        // One progress dialog per load, so each asynchronous read can hide its own dialog without
        // closing the others.
        firebaseUtils = new FirebaseUtils(getContext());
        progressFactory = new ProgressFactory(getActivity());
        progressFactoryClienteConsumidor = new ProgressFactory(getActivity(), "Carregando cliente consumidor...");
        progressFactoryBandeiras = new ProgressFactory(getActivity(), "Carregando bandeiras de cartões...");
        progressFactoryFormaPagamento = new ProgressFactory(getActivity(), "Carregando formas de pagamento...");
        progressFactoryCliente = new ProgressFactory(getActivity(), "Carregando clientes...");
        progressFactoryFormaPagamentoVenda = new ProgressFactory(getActivity(), "Carregando formas de pagamento da venda...");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here because the fragment manager adds the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_venda_geral, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // This general dialog covers only the synchronous setup below; the Firebase reads show
            // and hide their own dialogs.
            progressFactory.show();

            clienteNome = view.findViewById(R.id.clienteNome);
            clienteEndereco = view.findViewById(R.id.clienteEndereco);
            clienteTelefone = view.findViewById(R.id.clienteTelefone);
            pedidoValorTotal = view.findViewById(R.id.pedidoValorTotal);
            edValorDesconto = view.findViewById(R.id.edValorDesconto);
            pedidoValorSubTotal = view.findViewById(R.id.pedidoValorSubtotal);
            pedidoValorPago = view.findViewById(R.id.pedidoValorPago);
            pedidoValorSaldo = view.findViewById(R.id.pedidoValorSaldo);
            pedidoData = view.findViewById(R.id.pedidoData);
            listViewFormaPagamento = view.findViewById(R.id.listViewFormaPagamento);
            listViewFormaPagamento.setFastScrollAlwaysVisible(true);
            imgAddFormaPagamento = view.findViewById(R.id.imgAddFormaPagamento);

            // Only afterTextChanged does any work; the other two callbacks are required by the
            // interface.
            edValorDesconto.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field is no discount and a comma decimal like "1,50" reads as
                    // 1.50; other text that Double.valueOf cannot parse is ignored silently.
                    if(s != null) {
                        try {
                            Double desconto = s.length() > 0 ? Double.valueOf(s.toString().replace(',', '.')) : 0.0;
                            ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().setDesconto(desconto);
                            atualizaTotais();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // Hidden until both brands and payment methods have loaded, because the dialog needs
            // both adapters.
            imgAddFormaPagamento.setVisibility(View.GONE);
            // The row and the image both open the customer search with request code 123, whose
            // result onActivityResult handles.
            view.findViewById(R.id.llSelecionaCliente).setOnClickListener(clickConsultaCliente);
            view.findViewById(R.id.imgCliente).setOnClickListener(clickConsultaCliente);
            // Shows the date already stored on the sale, not the current time.
            pedidoData.setText(simpleDateFormat.format(new Date(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getDataVenda())));
            view.findViewById(R.id.pedidoAddFormaPagamento).setOnClickListener(clickAddFormaPagamento);
            view.findViewById(R.id.imgAddFormaPagamento).setOnClickListener(clickAddFormaPagamento);
            // Opens customer registration with the sale's current ClienteVenda as the
            // "clienteVenda" extra; request code 7425 routes the returned customer through
            // onActivityResult.
            view.findViewById(R.id.pedidoAddCliente).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent novoCliente = new Intent(getContext(), ActivityCadastroCliente.class);
                    novoCliente.putExtra("clienteVenda", ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getClienteVenda());
                    startActivityForResult(novoCliente, 7425);
                }
            });

            // One-shot read of the client stored under key "0"; when it is absent nothing changes
            // on screen and only the progress dialog closes.
            if(carregaClienteConsumidor) {
                progressFactoryClienteConsumidor.show();
                firebaseUtils.getClientesRef().child("0").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if(!snapshot.exists()) {
                            progressFactoryClienteConsumidor.hide();
                            return;
                        }
                        // Wrapped as a ClienteVenda, shown in the header and then written to the
                        // sale both in memory and in the database.
                        ClienteVenda clienteVenda = new ClienteVenda(snapshot.getValue(Cliente.class));
                        onClienteSelecionado(clienteVenda);
                        atualizaClienteVenda(clienteVenda);
                        progressFactoryClienteConsumidor.hide();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        progressFactoryClienteConsumidor.hide();
                    }
                });
            }

            // One-shot read of the card brands; each child becomes both a spinner label and an
            // entry in bandeiras at the same position.
            progressFactoryBandeiras.show();
            firebaseUtils.getBandeirasRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    List<String> spinner = new ArrayList<>();
                    for (DataSnapshot item : snapshot.getChildren()) {
                        Bandeira bandeira = item.getValue(Bandeira.class);
                        spinner.add(bandeira.getDescricao());
                        bandeiras.add(bandeira);
                    }
                    bandeirasAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinner);
                    bandeirasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Both reads call back on the main thread one after the other, so only the
                    // second to finish sees the other flag already set and starts loading the
                    // sale's payments.
                    carregouBandeira = true;
                    if (carregouFormaPagamento) {
                        imgAddFormaPagamento.setVisibility(View.VISIBLE);
                        carregaFormasPagamentoVenda();
                    }
                    progressFactoryBandeiras.hide();
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    progressFactoryBandeiras.hide();
                }
            });

            // Same pattern as the brands read, filling formaPagamentos and formasPagamentoAdapter
            // in step.
            progressFactoryFormaPagamento.show();
            firebaseUtils.getFormasPagamentoRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    List<String> spinner = new ArrayList<>();
                    for (DataSnapshot item : snapshot.getChildren()) {
                        FormaPagamento formaPagamento = item.getValue(FormaPagamento.class);
                        spinner.add(formaPagamento.getDescricao());
                        formaPagamentos.add(formaPagamento);
                    }
                    formasPagamentoAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinner);
                    formasPagamentoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    carregouFormaPagamento = true;
                    if (carregouBandeira) {
                        imgAddFormaPagamento.setVisibility(View.VISIBLE);
                        carregaFormasPagamentoVenda();
                    }
                    progressFactoryFormaPagamento.hide();
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    progressFactoryFormaPagamento.hide();
                }
            });

            // Draws the totals from the sale as it stands, before any payment or customer has
            // loaded.
            atualizaTotais();
            progressFactory.hide();
        } catch (Exception e) {
            Log.e(VendaGeralFragment.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
            progressFactory.hide();
            progressFactoryCliente.hide();
            progressFactoryClienteConsumidor.hide();
            progressFactoryBandeiras.hide();
            progressFactoryFormaPagamento.hide();
        }
    }

    private View.OnClickListener clickAddFormaPagamento = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Like the add image, which shows only then, the text opens the dialog once brands and
            // methods have loaded.
            if (!carregouBandeira || !carregouFormaPagamento) {
                return;
            }
            // A new item has no uid, and that is what lets editaFormaPagamento enable the method
            // spinner.
            setFormaPagamentoItemSelecionada(new FormaPagamentoItem());
            editaFormaPagamento();
        }
    };
    private View.OnClickListener clickConsultaCliente = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Request code 123 tells onActivityResult that a plain Cliente comes back.
            Intent intent = new Intent(getContext(), ActivityCliente.class);
            startActivityForResult(intent, 123);
        }
    };

    /**
     * Builds and shows the payment dialog for formaPagamentoItemSelecionada. Which input group is
     * visible depends on the method kind: card, voucher with a positive valorVale, or a plain
     * value. The save button checks the visible inputs, refuses a payment larger than the sale's
     * balance, writes the item under the sale's payments and raises the paid total.
     */
    private void editaFormaPagamento() {
        try {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // The payment row layout is reused as the dialog body; it is inflated without a parent
            // because AlertDialog.setView attaches it.
            View view = inflater.inflate(R.layout.adapter_forma_pagamento_venda_row, null);
            spFormaPagamento = view.findViewById(R.id.spFormaPagamento);
            spFormaPagamento.setAdapter(formasPagamentoAdapter);
            // Only an item without a uid, that is a new one, may change method; an existing item
            // keeps its method and the spinner is disabled.
            if (getFormaPagamentoItemSelecionada().getUidFormaPagamentoItem() == null) {
                spFormaPagamento.setEnabled(true);
                spFormaPagamento.setClickable(true);
                // The fields touched in this callback are looked up further down in this method;
                // that works because the spinner calls it only after the dialog has been built and
                // shown.
                spFormaPagamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            // Position i maps into formaPagamentos because the adapter was built
                            // from the same loop; the new item takes the place of whatever was
                            // selected before.
                            setFormaPagamentoItemSelecionada(new FormaPagamentoItem(formaPagamentos.get(i)));
                            if (getFormaPagamentoItemSelecionada().isCartaoCredito() || getFormaPagamentoItemSelecionada().isCartaoDebito()) {
                                llCartaoBandeira.setVisibility(View.VISIBLE);
                                llCartaoValores.setVisibility(View.VISIBLE);
                                llValeValores.setVisibility(View.GONE);
                                llFormaPagamentoValor.setVisibility(View.GONE);
                                spBandeira.setEnabled(true);
                                spBandeira.setClickable(true);
                                edValorCartao.setEnabled(true);
                                edNCU.setEnabled(true);
                                // The card value is prefilled with the remaining balance only when
                                // something is still owed; with a balance of 150 the field reads
                                // "150.00".
                                Double valorSaldo = ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().obtemSaldo();
                                if (valorSaldo > 0) {
                                    edValorCartao.setText(numberFormatUS.format(valorSaldo));
                                }
                                // Debit is fixed at one installment with the field locked; credit
                                // starts blank and unlocked, so the user must type the installment
                                // count before saving.
                                if (getFormaPagamentoItemSelecionada().isCartaoDebito()) {
                                    getFormaPagamentoItemSelecionada().setQuantidade(1);
                                    edParcelaCartao.setText(String.valueOf(getFormaPagamentoItemSelecionada().getQuantidade()));
                                    edParcelaCartao.setEnabled(false);
                                } else {
                                    getFormaPagamentoItemSelecionada().setQuantidade(null);
                                    edParcelaCartao.setText("");
                                    edParcelaCartao.setEnabled(true);
                                }
                            } else if(getFormaPagamentoItemSelecionada().getValorVale() != null && getFormaPagamentoItemSelecionada().getValorVale() > 0) {
                                llCartaoBandeira.setVisibility(View.GONE);
                                llCartaoValores.setVisibility(View.GONE);
                                llValeValores.setVisibility(View.VISIBLE);
                                llFormaPagamentoValor.setVisibility(View.GONE);
                                edQuantidadeVale.setEnabled(true);
                                edValorVale.setText(String.valueOf(getFormaPagamentoItemSelecionada().getValorVale()));
                                getFormaPagamentoItemSelecionada().setQuantidade(1);
                                edQuantidadeVale.setText(String.valueOf(getFormaPagamentoItemSelecionada().getQuantidade()));
                            } else {
                                llCartaoBandeira.setVisibility(View.GONE);
                                llCartaoValores.setVisibility(View.GONE);
                                llValeValores.setVisibility(View.GONE);
                                llFormaPagamentoValor.setVisibility(View.VISIBLE);
                                Double valorSaldo = ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().obtemSaldo();
                                if (valorSaldo > 0) {
                                    edFormaPagamentoValor.setText(numberFormatUS.format(valorSaldo));
                                }
                                edFormaPagamentoValor.setEnabled(true);
                            }
                        } catch (Exception e) {
                            Log.e(VendaGeralFragment.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            } else {
                // The spinner keeps whatever position it starts at; the existing item's method is
                // not changed here.
                spFormaPagamento.setEnabled(false);
                spFormaPagamento.setClickable(false);
            }

            // These lookups run after the spinner listener was set but before it can fire, so the
            // listener finds them assigned.
            spBandeira = view.findViewById(R.id.spBandeira);
            spBandeira.setAdapter(bandeirasAdapter);
            llCartaoBandeira = view.findViewById(R.id.llCartaoBandeira);
            llCartaoValores = view.findViewById(R.id.llCartaoValores);
            llValeValores = view.findViewById(R.id.llValeValores);
            llFormaPagamentoValor = view.findViewById(R.id.llFormaPagamentoValor);

            view.findViewById(R.id.imgDelete).setVisibility(View.GONE);
            edNCU = view.findViewById(R.id.edNCU);
            edValorCartao = view.findViewById(R.id.edValorCartao);
            edParcelaCartao = view.findViewById(R.id.edParcelaCartao);
            edValorVale = view.findViewById(R.id.edValorVale);
            edQuantidadeVale = view.findViewById(R.id.edQuantidadeVale);

            // Lowers the voucher quantity but never below 1: from "1" the result 0 is rejected and
            // the field stays at "1"; non-numeric text is ignored.
            view.findViewById(R.id.btnMenos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Integer qtd = Integer.valueOf(edQuantidadeVale.getText().toString()) - 1;
                        if(qtd <= 0) {
                            return;
                        }
                        edQuantidadeVale.setText(String.valueOf(qtd));
                    } catch (Exception e) { }
                }
            });

            // Raises the voucher quantity with no upper limit; non-numeric text is ignored.
            view.findViewById(R.id.btnMais).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Integer qtd = Integer.valueOf(edQuantidadeVale.getText().toString()) + 1;
                        edQuantidadeVale.setText(String.valueOf(qtd));
                    } catch (Exception e) { }
                }
            });

            edFormaPagamentoValor = view.findViewById(R.id.edFormaPagamentoValor);

            // The positive button gets an empty handler here because its real click listener can
            // only be installed through getButton, which returns the button only after show().
            fDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Forma de Pagamento")
                    .setView(view)
                    .setCancelable(false)
                    .setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.e(VendaGeralFragment.class.getName(), "satanas");
                        }
                    }).create();
            // Must run before getButton below, otherwise there is no button to attach the save
            // handler to.
            fDialog.show();

            // Replaces the default click handling so the dialog stays open while the input is invalid
            fDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Card checks run in order: installments present and at least 1, value
                        // present and above 0, NSU present; the first failure returns and leaves
                        // the dialog open. Non-numeric text makes Integer.valueOf or
                        // Double.valueOf throw, which the catch below logs, again with the dialog
                        // still open.
                        if (getFormaPagamentoItemSelecionada().isCartaoCredito() || getFormaPagamentoItemSelecionada().isCartaoDebito()) {
                            if(edParcelaCartao.getText().toString() == null || edParcelaCartao.getText().toString().isEmpty()) {
                                return;
                            }
                            Integer parcelas = Integer.valueOf(edParcelaCartao.getText().toString());
                            if (parcelas < 1) {
                                return;
                            }
                            if(edValorCartao.getText().toString() == null || edValorCartao.getText().toString().isEmpty()) {
                                return;
                            }
                            Double totalCartao = Double.valueOf(edValorCartao.getText().toString());
                            if (totalCartao <= 0) {
                                return;
                            }
                            if(edNCU.getText().toString() == null || edNCU.getText().toString().isEmpty()) {
                                return;
                            }
                            getFormaPagamentoItemSelecionada().setQuantidade(parcelas);
                            getFormaPagamentoItemSelecionada().setValor(totalCartao);
                            getFormaPagamentoItemSelecionada().setNsu(edNCU.getText().toString());
                            // Spinner position indexes bandeiras directly because both were filled
                            // in the same loop when brands loaded.
                            Bandeira bandeira = bandeiras.get(spBandeira.getSelectedItemPosition());
                            getFormaPagamentoItemSelecionada().setBandeira(bandeira.getDescricao());
                            getFormaPagamentoItemSelecionada().setIdBandeira(bandeira.getIdBandeira());
                        } else if(getFormaPagamentoItemSelecionada().getValorVale() != null && getFormaPagamentoItemSelecionada().getValorVale() > 0) {
                            if(edValorVale.getText().toString() == null || edValorVale.getText().toString().isEmpty()) {
                                return;
                            }
                            Double totalVale = Double.valueOf(edValorVale.getText().toString());
                            if (totalVale <= 0) {
                                return;
                            }
                            Integer qtde = Integer.valueOf(edQuantidadeVale.getText().toString());
                            if(qtde < 1) {
                                return;
                            }
                            getFormaPagamentoItemSelecionada().setQuantidade(qtde);
                            getFormaPagamentoItemSelecionada().setValor(totalVale);
                        } else  {
                            if(edFormaPagamentoValor.getText().toString() == null || edFormaPagamentoValor.getText().toString().isEmpty()) {
                                return;
                            }
                            Double totalPagamento = Double.valueOf(edFormaPagamentoValor.getText().toString());
                            if (totalPagamento <= 0) {
                                return;
                            }
                            getFormaPagamentoItemSelecionada().setQuantidade(1);
                            getFormaPagamentoItemSelecionada().setValor(totalPagamento);
                        }
                        // The item's total is compared with the balance still owed: with a balance
                        // of 100.00 and a total of 120.00 the warning shows "R$ 120,00" against
                        // "R$ 100,00" and the dialog stays open for correction.
                        Double totalPagamentoItem = getFormaPagamentoItemSelecionada().getValorTotal();
                        Double totalSaldo = ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().obtemSaldo();
                        if (totalPagamentoItem > totalSaldo) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle("Atenção")
                                    .setMessage(String.format("O valor informado: R$ %s é maior que o valor restante a pagar: R$ %s!", numberFormat.format(getFormaPagamentoItemSelecionada().getValorTotal()), numberFormat.format(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().obtemSaldo())))
                                    .setPositiveButton("Ok, vou ajustar!", null)
                                    .setCancelable(false)
                                    .create().show();
                            return;
                        }
                        // push().getKey() only generates a new unique key on the device without
                        // writing anything; an item that already has a uid keeps it, so saving
                        // again overwrites the same node.
                        if (getFormaPagamentoItemSelecionada().getUidFormaPagamentoItem() == null) {
                            getFormaPagamentoItemSelecionada().setUidFormaPagamentoItem(firebaseUtils
                                    .getVendasFormaPagamentoVendaRef(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                                            ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda()).push().getKey());
                        }
                        // Writing the item fires the continuing payments listener, which rebuilds
                        // the list and the discount state from the database.
                        firebaseUtils
                                .getVendasFormaPagamentoVendaRef(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                                        ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda())
                                .child(getFormaPagamentoItemSelecionada().getUidFormaPagamentoItem())
                                .setValue(getFormaPagamentoItemSelecionada());
                        ((ActivityVenda) getActivity()).incrementaTotalPago(getFormaPagamentoItemSelecionada().getValorTotal());
                        atualizaTotais();
                        fDialog.dismiss();
                    } catch (Exception e) {
                        Log.e(VendaGeralFragment.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
                    }
                }
            });
        } catch(Exception e) {
            Log.e(VendaGeralFragment.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
        }
    }

    /**
     * Registers a continuing listener on the sale's customer node, in place of the one registered
     * before, so later writes, including the ones from atualizaClienteVenda, update the header
     * again.
     */
    private void carregaClienteVenda() {
        // The dialog is hidden by the first callback, whether or not the node exists.
        progressFactoryCliente.show();
        // Called again on every change of the payments, so the earlier listener is removed first
        // and only one stays registered on the customer node.
        removeListener(clienteVendaListener, firebaseUtils.getVendasClienteVendaRef(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda()));
        clienteVendaListener = firebaseUtils
                .getVendasClienteVendaRef(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                        ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda())
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // A missing node or a null value leaves the header as it was.
                        if (snapshot.exists()) {
                            ClienteVenda clienteVenda = snapshot.getValue(ClienteVenda.class);
                            if(clienteVenda != null) {
                                onClienteSelecionado(clienteVenda);
                            }
                        }
                        progressFactoryCliente.hide();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        progressFactoryCliente.hide();
                    }
                });
    }

    /**
     * Continuing listener on the sale's payments. Each change rebuilds the list, locks the
     * discount once any payment exists for a customer that allows discounts, and then registers
     * the customer listener anew.
     */
    private void carregaFormasPagamentoVenda() {
        try {
            progressFactoryFormaPagamentoVenda.show();
            // Kept in a field so that onDestroyView can remove this exact listener.
            formasPagamentoVendaListener = firebaseUtils.getVendasFormaPagamentoVendaRef(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                    ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda())
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // Without an activity, as once the sale screen has closed, there is
                            // nowhere to show the payments.
                            if (getActivity() == null) {
                                return;
                            }
                            // No payments: the list is emptied, the discount is unlocked when the
                            // customer allows it, and the customer listener is registered again
                            // just as in the normal path.
                            if (!snapshot.exists()) {
                                listViewFormaPagamento.setAdapter(new FormaPagamentoVendaAdapter(getActivity(), R.layout.adapter_forma_pagamento_venda_row, new ArrayList<FormaPagamentoItem>()));
                                progressFactoryFormaPagamentoVenda.hide();
                                if (clientePermiteDesconto)
                                    edValorDesconto.setEnabled(true);
                                formasPagamentoInformada = false;
                                carregaClienteVenda();
                                return;
                            }
                            List<FormaPagamentoItem> itens = new ArrayList<>();
                            // Each child's key becomes the item's uid, which is how a later delete
                            // or save finds the same node.
                            for (DataSnapshot ds : snapshot.getChildren()) {
                                if (ds.exists()) {
                                    FormaPagamentoItem formaPagamentoItem = ds.getValue(FormaPagamentoItem.class);
                                    formaPagamentoItem.setUidFormaPagamentoItem(ds.getKey());
                                    itens.add(formaPagamentoItem);
                                }
                            }

                            // Once any payment exists, a discount-allowing customer can no longer
                            // change the discount; with no payments the field opens again.
                            if (clientePermiteDesconto) {
                                if (itens.size() > 0)
                                    edValorDesconto.setEnabled(false);
                                else
                                    edValorDesconto.setEnabled(true);
                            }
                            formasPagamentoInformada = itens.size() > 0;

                            FormaPagamentoVendaAdapter adapter = new FormaPagamentoVendaAdapter(getActivity(), R.layout.adapter_forma_pagamento_venda_row, itens);
                            adapter.setFormaPagamentoVendaListener(new FormaPagamentoVendaListener() {
                                @Override
                                public void onClickEdit(FormaPagamentoItem formaPagamentoVenda) {
                                }

                                // Deletes the node, lowers the activity's paid total by the item's
                                // total and redraws the totals; the removal then fires this same
                                // listener, which rebuilds the list.
                                @Override
                                public void onClickDelete(FormaPagamentoItem formaPagamentoVenda) {
                                    firebaseUtils.getVendasFormaPagamentoVendaRef(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                                            ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda())
                                            .child(formaPagamentoVenda.getUidFormaPagamentoItem()).removeValue();
                                    ((ActivityVenda) getActivity()).decrementaTotalPago(formaPagamentoVenda.getValorTotal());
                                    atualizaTotais();
                                }
                            });
                            listViewFormaPagamento.setAdapter(adapter);
                            progressFactoryFormaPagamentoVenda.hide();
                            // Re-registering after every change keeps the header in step with the
                            // customer node even when only payments changed.
                            carregaClienteVenda();
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            progressFactoryFormaPagamentoVenda.hide();
                        }
                    });
        } catch (Exception e) {
            Log.e(VendaGeralFragment.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
            progressFactoryFormaPagamentoVenda.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sale's continuing listeners update this view, so they end with it.
        removeListener(formasPagamentoVendaListener, firebaseUtils.getVendasFormaPagamentoVendaRef(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda()));
        removeListener(clienteVendaListener, firebaseUtils.getVendasClienteVendaRef(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda()));
    }

    /** Removes the listener from ref, when one was registered. */
    private void removeListener(ValueEventListener listener, DatabaseReference ref) {
        if (listener != null) {
            ref.removeEventListener(listener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; a null data intent throws and is only logged by
        // the catch below.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // Registration returns a ClienteVenda under "clienteVenda"; without that extra the
                // sale's customer stays unchanged.
                if(requestCode == 7425) {
                    ClienteVenda clienteVenda = (ClienteVenda) data.getSerializableExtra("clienteVenda");
                    if(clienteVenda == null) {
                        return;
                    }
                    onClienteSelecionado(clienteVenda);
                    atualizaClienteVenda(clienteVenda);
                } else if(requestCode == 123) {
                    Cliente cliente = (Cliente) data.getSerializableExtra("cliente");
                    if(cliente == null) {
                        return;
                    }
                    ClienteVenda clienteVenda = new ClienteVenda(cliente);
                    onClienteSelecionado(clienteVenda);
                    atualizaClienteVenda(clienteVenda);
                }
            } catch (Exception e) {
                Log.e(VendaGeralFragment.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
            }
        }
    }

    /**
     * Sets the customer on the sale in memory and then in the database; if the customer listener
     * is registered, that write makes it call onClienteSelecionado again with the saved value.
     */
    private void atualizaClienteVenda(ClienteVenda clienteVenda) {
        ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().setClienteVenda(clienteVenda);
        // The removal and the following write go to the same reference, so the node ends up
        // holding the new customer.
        firebaseUtils
                .getVendasClienteVendaRef(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                        ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda()).removeValue();
        firebaseUtils.getVendasClienteVendaRef(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda())
                .setValue(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getClienteVenda());
    }

    /**
     * Applies the customer's discount rule and fills the header. The discount field is enabled
     * only for a customer who allows discounts while the sale has no payments. A customer who does
     * not allow them gets the field set to "0" and the sale discount reset to 0. In every other
     * case the field is locked and keeps its value.
     */
    private void onClienteSelecionado(ClienteVenda clienteVenda) {
        if (clienteVenda.isPermiteDesconto() && !formasPagamentoInformada)
            edValorDesconto.setEnabled(true);
        else {
            if (!clienteVenda.isPermiteDesconto()) {
                // Setting the text also fires the discount watcher, which stores 0 on the sale as
                // well.
                edValorDesconto.setText("0");
                // The customer listener can fire after the fragment has detached; without an
                // activity there is no sale to update.
                if(getActivity() != null) {
                    ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().setDesconto(0.0d);
                    atualizaTotais();
                }
            } edValorDesconto.setEnabled(false);
        }
        // Any missing name, address or phone shows its fixed "Não informado" label instead.
        clienteNome.setText(clienteVenda.obtemNomeCliente() != null ? clienteVenda.obtemNomeCliente() : "Nome: Não informado");
        clienteEndereco.setText(clienteVenda.obtemEnderecoCliente() != null ? clienteVenda.obtemEnderecoCliente() : "Endereço: Não informado");
        clienteTelefone.setText(clienteVenda.obtemTelefoneCliente() != null ? clienteVenda.obtemTelefoneCliente() : "Telefone: Não informado");
    }

    /**
     * Redraws the four amounts from the sale held by the activity, formatted in pt-BR, so 1234.5
     * shows as "R$ 1.234,50". It needs the view created and the fragment attached, since it writes
     * to the views and casts getActivity().
     */
    public void atualizaTotais() {
        pedidoValorTotal.setText(String.format("R$ %s", numberFormat.format(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getTotal())));
        pedidoValorSubTotal.setText(String.format("R$ %s", numberFormat.format(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().obtemSubTotal())));
        pedidoValorPago.setText(String.format("R$ %s", numberFormat.format(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPago())));
        pedidoValorSaldo.setText(String.format("R$ %s", numberFormat.format(((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().obtemSaldo())));
    }

    public FormaPagamentoItem getFormaPagamentoItemSelecionada() {
        return formaPagamentoItemSelecionada;
    }

    public void setFormaPagamentoItemSelecionada(FormaPagamentoItem formaPagamentoItemSelecionada) {
        this.formaPagamentoItemSelecionada = formaPagamentoItemSelecionada;
    }

    /**
     * Must be called before the view is created, since onViewCreated reads the flag once to decide
     * whether to load the client under key "0".
     */
    public void carregaClienteConsumidor(boolean carregaClienteConsumidor) {
        this.carregaClienteConsumidor = carregaClienteConsumidor;
    }
}
