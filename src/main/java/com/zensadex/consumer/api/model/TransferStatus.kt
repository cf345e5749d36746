/*
 * Models a ticket's transfer state: not transferred, or pending or completed with the related
 * TicketTransfer.
 */
package com.zensadex.consumer.api.model

sealed class TransferStatus {

    class NotTransferred : TransferStatus()

    class PendingTransfer(val ticketTransfer: TicketTransfer) : TransferStatus()

    class Transferred(val ticketTransfer: TicketTransfer) : TransferStatus()

}
